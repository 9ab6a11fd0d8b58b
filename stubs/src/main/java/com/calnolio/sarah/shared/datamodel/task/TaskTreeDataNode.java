// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.datamodel.task;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.uri.URIPath;

/** A task in the task tree; it works on its taskable, the node the host sets. */
public class TaskTreeDataNode extends TreeDataNode {

    private final String code;
    private final DateInterval interval;
    private final TaskState state;
    private IdentifiableView taskable;

    public TaskTreeDataNode(long id, NameData name, String code, byte nestLevel, String description, long parentID, DateInterval interval,
                            TaskState state, URIPath path) {
        super(id, name, null, path);
        this.code = code;
        this.interval = interval;
        this.state = state;
    }

    public IdentifiableView getTaskable() {
        return taskable;
    }

    public void setTaskable(IdentifiableView taskable) {
        this.taskable = taskable;
    }

    public NameData toData() {
        return getNameData();
    }

    public NameData toData(DataFormatContext context) {
        return toData();
    }

    protected TaskMilestoneTreeDataNode createTaskMilestoneTreeDataNode(TaskMilestoneContainer milestone) {
        return new TaskMilestoneTreeDataNode(this, milestone);
    }

    /** A milestone below its task. */
    public static class TaskMilestoneTreeDataNode extends TreeDataNode {

        private final TaskTreeDataNode original;
        private final TaskMilestoneContainer milestone;

        public TaskMilestoneTreeDataNode(TaskTreeDataNode original, TaskMilestoneContainer milestone) {
            super(original.getObjectID(), original.getNameData(), null, original.getUriPath());
            this.original = original;
            this.milestone = milestone;
        }

        public TaskTreeDataNode getOriginal() {
            return original;
        }

        public Data getActionNameSuffix() {
            return Text.valueOf(" - " + milestone.getDescription());
        }

        public int compareTo(Object o) {
            return toString().compareTo(String.valueOf(o));
        }
    }
}
