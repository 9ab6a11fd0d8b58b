// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.processlogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The lines a process logger collected. */
public class ProcessLogElement implements Serializable {

    private final List<String> lines = new ArrayList<>();

    void add(String line) {
        lines.add(line);
    }

    @Override
    public String toString() {
        return String.join("\n", lines);
    }

    /** ERROR where an error was logged, else INFO. */
    public ProcessLoggerErrorLevel getErrorLevel() {
        return lines.stream().anyMatch(line -> line.trim().startsWith("ERROR: ")) ? ProcessLoggerErrorLevel.ERROR : ProcessLoggerErrorLevel.INFO;
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }
}
