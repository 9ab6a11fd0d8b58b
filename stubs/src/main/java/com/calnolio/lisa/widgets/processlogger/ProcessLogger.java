// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.processlogger;

/** Collects the log of a running process until it is stopped. */
public class ProcessLogger {

    private final ProcessLogElement element = new ProcessLogElement();
    private boolean running;

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public ProcessLogElement getProcessLogElement() {
        return element;
    }

    private ProcessLogger parent;

    private void add(String line) {
        if (parent != null) {
            parent.add("  " + line);
        } else {
            element.add(line);
        }
    }

    public void logInfo(ln.base_data.Data message) {
        add(String.valueOf(message));
    }

    public void logError(ln.base_data.Data message) {
        add("ERROR: " + message);
    }

    public void logError(Throwable error) {
        logError(ln.base_data.exception.LNException.getMessageDataFrom(error));
    }

    /** A logger for a step of this process; its lines go into this logger's log, indented. */
    public ProcessLogger logProcess(ln.base_data.Data name) {
        add(String.valueOf(name));
        ProcessLogger child = new ProcessLogger();
        child.parent = this;
        return child;
    }
}
