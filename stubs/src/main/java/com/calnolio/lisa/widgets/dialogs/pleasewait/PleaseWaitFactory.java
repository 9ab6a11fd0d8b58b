// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.dialogs.pleasewait;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;

/** Runs a task while the user waits; the stand-in shows no wait dialog. */
public final class PleaseWaitFactory {

    private PleaseWaitFactory() {
    }

    /** The task's result; its failure comes as an ExecutionException with the cause. */
    public static <T> T showIfNecessary(UIContext context, Data text, Callable<T> task) throws ExecutionException {
        try {
            return task.call();
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
    }
    /** Runs the task while the user waits; then the follow-up, if any. */
    public static void showDialog(UIContext context, Data text, Runnable task, Runnable afterwards) {
        task.run();
        if (afterwards != null) {
            afterwards.run();
        }
    }

    /** Runs the task while the user waits. */
    public static void showIfNecessary(UIContext context, Data text, Runnable task) {
        task.run();
    }
}
