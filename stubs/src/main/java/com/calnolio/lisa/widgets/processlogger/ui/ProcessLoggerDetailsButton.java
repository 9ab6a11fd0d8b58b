// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.processlogger.ui;

import java.util.function.Supplier;

import javax.swing.JToggleButton;

/** Shows and hides the log of the current execution panel. */
public class ProcessLoggerDetailsButton extends JToggleButton {

    private final Supplier<ProcessLoggerExecutionPanel> panel;
    private final Runnable afterToggle;

    public ProcessLoggerDetailsButton(Supplier<ProcessLoggerExecutionPanel> panel, Runnable afterToggle) {
        super("Details");
        this.panel = panel;
        this.afterToggle = afterToggle;
        addActionListener(e -> expand(isSelected()));
    }

    public void expand(boolean expanded) {
        setSelected(expanded);
        ProcessLoggerExecutionPanel current = panel.get();
        if (current != null) {
            current.setDetailsVisible(expanded);
        }
        afterToggle.run();
    }
}
