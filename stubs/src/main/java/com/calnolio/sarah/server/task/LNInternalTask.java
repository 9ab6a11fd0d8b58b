// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.task;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.jobsystem.JobExecutionException;

import ln.base_data.i18n.UIName;

/** A task the server runs for a plug-in. */
public interface LNInternalTask {

    void execute(ProcessLogger logger) throws JobExecutionException, UserAbortedException;

    UIName getName();
}
