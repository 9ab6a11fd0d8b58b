// Stand-in for the host platform: only what this project calls.
package ln.imdb.veto;

/** An object that names the objects whose killing it vetoes. */
public interface KillingVetoer {

    void fillKillingVetos(KillingVetoableSet killingVetoList);
}
