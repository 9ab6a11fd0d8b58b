// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.threading;

import java.util.concurrent.CompletionService;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorCompletionService;


/** The server's pool for work of a request; a task runs in the transaction of the request that submits it. */
public final class SarahRequestThreadPool {

    private static final SarahRequestThreadPool INSTANCE = new SarahRequestThreadPool();

    private SarahRequestThreadPool() {
    }

    public static SarahRequestThreadPool getInstance() {
        return INSTANCE;
    }

    /** The stand-in runs each task on the submitting thread, so it sees the request's transaction. */
    public <T> CompletionService<T> createCompletionService() {
        Executor inRequest = Runnable::run;
        return new ExecutorCompletionService<>(inRequest);
    }
}
