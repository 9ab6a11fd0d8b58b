// Stand-in for the host platform: only what this project calls.
package ln.imdb.persistent;

/** Handed to the constructor that restores an object from the transaction log; the stand-in keeps no log. */
public final class LogConstructorElement {
}
