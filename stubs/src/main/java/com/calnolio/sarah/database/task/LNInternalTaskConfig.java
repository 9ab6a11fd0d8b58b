// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.task;

import com.calnolio.sarah.server.task.LNInternalTask;

import ln.base_data.Data;
import ln.imdb.DatabaseAccessExecutor;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;

/** A plug-in's internal task, registered in the model's class index of task configs (see LNInternalTaskScheduler). */
public abstract class LNInternalTaskConfig extends DefaultPersistentObject {

    protected LNInternalTaskConfig() {
    }

    protected LNInternalTaskConfig(LogConstructorElement element) {
        super(element);
    }

    protected LNInternalTaskConfig(InstanceConstructorElement element) {
        super(element);
    }

    public abstract boolean isLNInternalTaskConfigured();

    public abstract Data getLNInternalTaskName();

    public abstract LNInternalTask getLNInternalTask(DatabaseAccessExecutor executor);
}
