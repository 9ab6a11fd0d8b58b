// Stand-in for the host platform: only what this project calls.
package ln.imdb;

/** Work run after the body of a database access, still inside its transaction. */
public interface PostDatabaseAccessRunner {
    void run();
}
