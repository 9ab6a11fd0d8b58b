// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.processlogger;

import com.calnolio.lisa.util.interrupt.UserAbortedException;

/** A process that logs what it does while it runs. */
public abstract class ProcessLoggerTask extends ProcessLogger {

    public abstract void execute() throws UserAbortedException;
}
