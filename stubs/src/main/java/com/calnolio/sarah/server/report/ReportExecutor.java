// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.report;

import com.calnolio.sarah.server.modelaccess.SarahWriteAccess;

import ln.base_data.i18n.UIName;
import ln.imdb.DatabaseAccessException;
import ln.imdb.DatabaseAccessExecutor;
import ln.imdb.DatabaseException;
import ln.imdb.TimeoutException;

/** Runs the accesses of a report or internal task. */
public final class ReportExecutor {

    private final DatabaseAccessExecutor executor;

    private ReportExecutor(DatabaseAccessExecutor executor) {
        this.executor = executor;
    }

    public static ReportExecutor createForLNInternalTask(DatabaseAccessExecutor executor, UIName name) {
        return new ReportExecutor(executor);
    }

    public void execute(SarahWriteAccess access) throws DatabaseAccessException, DatabaseException, TimeoutException {
        executor.executeWriting(() -> {
            access.run();
            return null;
        });
    }
}
