// Stand-in for the host platform: only what this project calls.
package ln.imdb.snapshot.api;

/** Marks a persistent class whose objects the snapshot writer follows by their fields. */
public interface DefaultObjectGraphMember {
}
