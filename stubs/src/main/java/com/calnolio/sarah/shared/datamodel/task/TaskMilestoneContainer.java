// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.datamodel.task;

import java.io.Serializable;
import java.util.Objects;

import ln.base_data.text.TextData;
import ln.base_data.time.point.Date;

/** A milestone of a task: its due date, description and whether it is reached. */
public class TaskMilestoneContainer implements Serializable {

    private final int milestoneID;
    private final Date dueDate;
    private final TextData description;
    private final boolean milestoneReached;

    public TaskMilestoneContainer(int milestoneID, Date dueDate, TextData description, boolean milestoneReached) {
        this.milestoneID = milestoneID;
        this.dueDate = dueDate;
        this.description = description;
        this.milestoneReached = milestoneReached;
    }

    public TextData getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TaskMilestoneContainer)) {
            return false;
        }
        TaskMilestoneContainer that = (TaskMilestoneContainer) o;
        return milestoneID == that.milestoneID && milestoneReached == that.milestoneReached && Objects.equals(dueDate, that.dueDate)
                && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(milestoneID, dueDate, description, milestoneReached);
    }

    @Override
    public String toString() {
        return String.valueOf(description);
    }

    public Date getDueDay() {
        return dueDate;
    }

    public boolean isFinished() {
        return milestoneReached;
    }
}
