// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.processlogger.ui;

import java.awt.BorderLayout;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerTask;

import ln.base_data.Data;

/**
 * Runs a process task on "Starten" and shows its log: the hook may refuse the start and is told
 * when the task stopped, and whether it was aborted.
 */
public class ProcessLoggerExecutionPanel extends LNPanel {

    /** Asked before a run and told after it. */
    public interface Hook {
        boolean canStart();

        void stopped(boolean aborted);
    }

    private final JLabel jobName = new JLabel();
    private final JButton startButton = new JButton("Starten");
    private final JButton abortButton = new JButton("Abbrechen");
    private final JTextArea log = new JTextArea(8, 60);
    private final JScrollPane logPane = new JScrollPane(log);
    private ProcessLoggerTask task;
    private Hook hook;
    private boolean aborted;
    private Consumer<Boolean> detailButtonVisibility = visible -> {
    };

    public ProcessLoggerExecutionPanel(UIContext context, boolean showDetails, Data title) {
        setLayout(new BorderLayout());
        JPanel top = new JPanel();
        top.add(jobName);
        top.add(startButton);
        top.add(abortButton);
        add(top, BorderLayout.NORTH);
        add(logPane, BorderLayout.CENTER);
        log.setEditable(false);
        logPane.setVisible(showDetails);
        startButton.addActionListener(e -> start());
        abortButton.addActionListener(e -> pleaseAbort());
    }

    public void setJobName(Data name) {
        jobName.setText(String.valueOf(name));
    }

    public void hidePleaseAbortButton() {
        abortButton.setVisible(false);
    }

    public void setProcessLoggerTask(ProcessLoggerTask task, String logKey, Hook hook) {
        this.task = task;
        this.hook = hook;
    }

    /** Runs the task (the start button's action) where the hook lets it; the log is shown after. */
    public void start() {
        if (task == null || !hook.canStart()) {
            return;
        }
        aborted = false;
        startButton.setEnabled(false);
        task.start();
        try {
            task.execute();
        } catch (UserAbortedException e) {
            aborted = true;
        } finally {
            task.stop();
            log.setText(String.valueOf(task.getProcessLogElement()));
            startButton.setEnabled(true);
            detailButtonVisibility.accept(!task.getProcessLogElement().isEmpty());
            hook.stopped(aborted);
        }
    }

    public void pleaseAbort() {
        aborted = true;
        if (task != null) {
            task.stop();
        }
    }

    /** Told whether there is a log to show in detail. */
    public void setDetailButtonVisibilityCallback(Consumer<Boolean> callback) {
        this.detailButtonVisibility = callback;
    }

    /** As wide as its log, shown or not, so that a dialog packed around the panel has room for its buttons. */
    @Override
    public java.awt.Dimension getPreferredSize() {
        java.awt.Dimension size = super.getPreferredSize();
        return new java.awt.Dimension(Math.max(size.width, logPane.getPreferredSize().width), size.height);
    }

    /** Shows or hides the log. */
    public void setDetailsVisible(boolean visible) {
        logPane.setVisible(visible);
        revalidate();
    }
}
