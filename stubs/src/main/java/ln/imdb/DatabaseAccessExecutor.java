// Stand-in for the host platform: only what this project calls.
package ln.imdb;

/** Runs accesses against one database. */
public class DatabaseAccessExecutor {

    private final IMDB imdb;

    public DatabaseAccessExecutor(IMDB imdb) {
        this.imdb = imdb;
    }

    /** Runs the body in a write transaction; its failure comes back as a DatabaseException. */
    public void executeWriting(IMDB.Body<?> body) throws DatabaseException {
        try {
            imdb.write(body);
        } catch (Exception e) {
            throw new DatabaseException(e);
        }
    }
}
