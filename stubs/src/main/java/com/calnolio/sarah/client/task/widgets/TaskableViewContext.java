// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.task.widgets;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

/** A detail panel shown inside a task: the task's taskable. */
public class TaskableViewContext {

    private final IdentifiableView taskable;

    public TaskableViewContext(IdentifiableView taskable) {
        this.taskable = taskable;
    }

    public IdentifiableView getTaskable() {
        return taskable;
    }

    private boolean readOnlyTaskNode;

    /** The panel shown for the task node, read only where the task allows no changes. */
    public TaskableViewContext(long taskNodeOID, boolean readOnlyTaskNode) {
        this((IdentifiableView) null);
        this.readOnlyTaskNode = readOnlyTaskNode;
    }

    public boolean isReadOnlyTaskNode() {
        return readOnlyTaskNode;
    }
}
