// Stand-in for the host platform: only what this project calls.
package ln.imdb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.imdb.txn.Transaction;

/** The database access of the running transaction: its post-access runners and the objects it created. */
public final class DatabaseAccess {

    private final Map<String, PostDatabaseAccessRunner> runners = new LinkedHashMap<>();
    private final Set<Object> created = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public static DatabaseAccess current() {
        return (DatabaseAccess) Transaction.current().computeContextIfAbsent(DatabaseAccess.class, "access", DatabaseAccess::new);
    }

    public PostDatabaseAccessRunner getPostDatabaseAccessRunner(String key) {
        return runners.get(key);
    }

    public void addPostDatabaseAccessRunner(String key, PostDatabaseAccessRunner runner) {
        runners.put(key, runner);
    }

    public void addIfAbsentPostDatabaseAccessRunner(String key, PostDatabaseAccessRunner runner) {
        runners.putIfAbsent(key, runner);
    }

    public boolean isNewCreated(Object object) {
        return created.contains(object);
    }

    void created(Object object) {
        created.add(object);
    }

    /** Runs the runners in the order they came, also those that runners add, each once. */
    void runPostDatabaseAccessRunners() {
        List<String> done = new ArrayList<>();
        while (true) {
            String next = runners.keySet().stream().filter(k -> !done.contains(k)).findFirst().orElse(null);
            if (next == null) {
                return;
            }
            done.add(next);
            runners.get(next).run();
        }
    }
}
