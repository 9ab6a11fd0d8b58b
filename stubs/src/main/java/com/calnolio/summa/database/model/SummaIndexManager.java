// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.database.model;

import com.calnolio.sarah.database.apps.ExecutableSource;
import com.calnolio.sarah.database.task.LNInternalTaskConfig;

import ln.imdb.persistent.indices.ClassIndex;

/** The model's indices. */
public final class SummaIndexManager {

    private final ClassIndex<ExecutableSource> executableSourceClassIndex = new ClassIndex<>();
    private final ClassIndex<LNInternalTaskConfig> lnInternalTaskConfigClassIndex = new ClassIndex<>();

    SummaIndexManager() {
    }

    public static SummaIndexManager current() {
        return SummaRoot.current().getIndexManager();
    }

    public ClassIndex<ExecutableSource> getExecutableSourceClassIndex() {
        return executableSourceClassIndex;
    }

    public ClassIndex<LNInternalTaskConfig> getLNinternalTaskConfigClassIndex() {
        return lnInternalTaskConfigClassIndex;
    }
}
