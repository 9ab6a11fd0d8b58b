// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.ScriptExecutionException;

public final class ScriptExceptionUtil {

    private static final Set<Throwable> LOGGED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private ScriptExceptionUtil() {
    }

    /** Logs the failure as an error unless it was logged before (a failure passes several loggers on its way up). */
    public static void logOnce(ScriptExecutionException e, ProcessLogger logger) {
        if (LOGGED.add(e)) {
            logger.logError(e);
        }
    }
}
