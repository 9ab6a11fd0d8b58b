// Stand-in for the host platform: only what this project calls.
package ln.imdb.snapshot.api;

/** Handed to the constructor that restores an object from a snapshot; the stand-in keeps no snapshots. */
public final class InstanceConstructorElement {
}
