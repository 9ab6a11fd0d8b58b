// Stand-in for the host platform: only what this project calls.
package ln.base_concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks in the background, one after the other. */
public final class ThreadPool {

    private static final ThreadPool INSTANCE = new ThreadPool();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ThreadPool");
        thread.setDaemon(true);
        return thread;
    });

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void schedule(Runnable task) {
        executor.execute(task);
    }
}
