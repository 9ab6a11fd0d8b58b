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
}
