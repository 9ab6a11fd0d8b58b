// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.database.task.LNInternalTaskConfig;
import com.calnolio.summa.database.model.SummaIndexManager;

import ln.base_data.Data;
import ln.imdb.DatabaseAccessExecutor;
import ln.imdb.IMDB;

/** The host's scheduler of internal tasks, run on demand: it runs the configured tasks of the model's task configs. */
public final class LNInternalTaskScheduler {

    private LNInternalTaskScheduler() {
    }

    /** The configured tasks of the database, by name. */
    public static List<Data> getTaskNames(IMDB imdb) throws Exception {
        List<Data> names = new ArrayList<>();
        imdb.read(() -> {
            configs().forEachRemaining(c -> names.add(c.getLNInternalTaskName()));
            return null;
        });
        return names;
    }

    /** Runs every configured task whose name is given, outside a transaction, as the scheduler would. */
    public static void run(IMDB imdb, Data name, ProcessLogger logger) throws Exception {
        List<LNInternalTask> tasks = new ArrayList<>();
        imdb.read(() -> {
            configs().forEachRemaining(c -> {
                if (c.getLNInternalTaskName().equals(name)) {
                    tasks.add(c.getLNInternalTask(new DatabaseAccessExecutor(imdb)));
                }
            });
            return null;
        });
        for (LNInternalTask task : tasks) {
            task.execute(logger);
        }
    }

    private static Iterator<LNInternalTaskConfig> configs() {
        List<LNInternalTaskConfig> result = new ArrayList<>();
        SummaIndexManager.current().getLNinternalTaskConfigClassIndex().getAllElements().forEachRemaining(c -> {
            if (c.isLNInternalTaskConfigured()) {
                result.add(c);
            }
        });
        return result.iterator();
    }
}
