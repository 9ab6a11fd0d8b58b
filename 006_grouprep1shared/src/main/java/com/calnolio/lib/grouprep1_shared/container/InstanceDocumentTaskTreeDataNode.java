package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.sarah.shared.datamodel.task.TaskMilestoneContainer;
import com.calnolio.sarah.shared.datamodel.task.TaskState;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;

import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.uri.URIPath;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * Value object for data of a task that is linked with a <code>IdentifiableView</code> (<i>taskable</i>).
 *
 */
public class InstanceDocumentTaskTreeDataNode extends TaskTreeDataNode {
    /** the process type of the task node */
    private ProcessType processType;

    /**
     * Constructs a value object for a task for the given parameters of the task.
     *
     * @param id          a unique ID for the values of this object
     * @param name        the name of the task
     * @param code        the code string of the task (may differ from the code string of its taskable)
     * @param nestLevel   the nest level of the task in a hierarchy
     * @param description optional task description
     * @param parentID    the ID of the parent task (or task type node, if this is a task on the top level, or 0, if there is no parent task)
     * @param interval    the date interval between which to implement this task
     * @param state       state of the task
     * @param processType the process type of this task
     * @param path        the URI path of the task node
     */
    public InstanceDocumentTaskTreeDataNode(long id, @NotNull NameData name, String code, byte nestLevel, String description, long parentID,
                                            DateInterval interval, TaskState state, ProcessType processType, URIPath path) {
        super(id, name, code, nestLevel, description, parentID, interval, state, path);
        // processType is not checked here. toString, toData and getNameData dereference it, so a
        // null process type fails only when a name is first requested.
        this.processType = processType;
    }

    /**
     * @return the task name
     */
    public String getName() {
        // Returns the display string, so the name follows the current display format context
        // rather than the raw name data.
        return toString();
    }

    @Override
    public String toString() {
        // The cast to Supplier<Data> fixes which toDisplayString overload the method reference
        // binds to.
        return DisplayDataFormatContextManager.toDisplayString((Supplier<Data>) this::toData);
    }

    /**
     * Creates the translated task name from the process type, the taskable's parent collection name and the taskable's name data.
     */
    @NotNull
    @Override
    public NameData toData() {
        // The taskable must be an InstanceDocumentTreeDataNode, otherwise this throws
        // ClassCastException. A null taskable throws NullPointerException on the next line.
        InstanceDocumentTreeDataNode nodeTaskable = (InstanceDocumentTreeDataNode) getTaskable();
        return createTranslatedTaskName(processType, nodeTaskable.getParentCollectionName(), nodeTaskable.getNameData());
    }

    /**
     * Creates a name from the {@link #processType process type}, the taskable's parent collection name and the taskable's data for the given
     * {@link DataFormatContext context}.
     *
     * @param dataFormatContext the {@link DataFormatContext context}
     * @return the {@link NameData}
     */
    @NotNull
    @Override
    public NameData toData(@NotNull DataFormatContext dataFormatContext) {
        InstanceDocumentTreeDataNode nodeTaskable = (InstanceDocumentTreeDataNode) getTaskable();
        // Same "%1 [%2, %3]" pattern as getNameData, but the taskable part is formatted for the
        // given context. Example: COLLECT, collection "A" and taskable "B" give "Erfassen [A, B]"
        // before translation.
        return UIName.nameGlobal("%1 [%2, %3]").param("%1", processType.getNameData())
                .param("%2", nodeTaskable.getParentCollectionName()).param("%3", nodeTaskable.toData(dataFormatContext)).build();
    }

    /**
     * Creates a {@link UIName name} from the {@link #processType process type}, the instance document collection name and the taskable's
     * {@link NameData name}.
     *
     * @return the {@link UIName}
     */
    @NotNull
    public NameData getNameData() {
        InstanceDocumentTreeDataNode nodeTaskable = (InstanceDocumentTreeDataNode) getTaskable();
        // Returns the built name untranslated. toData() instead translates it with the base
        // locale's data format context.
        return UIName.nameGlobal("%1 [%2, %3]").param("%1", processType.getNameData())
                .param("%2", nodeTaskable.getParentCollectionName()).param("%3", nodeTaskable.getNameData()).build();
    }

    /**
     * Creates a joint {@link Name} from the <code>processType</code>, the <code>parentCollectionName</code> and the <code>nodeName</code>.
     *
     * @param processType          the type of process
     * @param parentCollectionName the name of the parent collection
     * @param nodeName             the name of the node
     * @return the (joint) {@link Name}
     */
    public static Name createTranslatedTaskName(ProcessType processType, @NotNull NameData parentCollectionName, @NotNull NameData nodeName) {
        // Translates with the context BaseLocaleManager supplies at call time, never with a
        // caller-supplied context.
        return (UIName.nameGlobal("%1 [%2, %3]").param("%1", processType.getNameData()).param("%2", parentCollectionName)
                .param("%3", nodeName).build()).translate(BaseLocaleManager.getDataFormatContext());
    }

    protected TaskTreeDataNode.TaskMilestoneTreeDataNode createTaskMilestoneTreeDataNode(TaskMilestoneContainer taskMilestoneContainer) {
        // Milestones of this node are wrapped in MilestoneTreeDataNode, so they take their name
        // and taskable from this task.
        return new MilestoneTreeDataNode(this, taskMilestoneContainer);
    }

    private static class MilestoneTreeDataNode extends TaskTreeDataNode.TaskMilestoneTreeDataNode implements Comparable {
        /**
         * Wraps a <code>TaskMilestoneContainer</code> into a <code>TreeDataNode</code>
         *
         * @param taskTreeDataNode task node wrapper for which to create a milestone
         * @param taskMilestone    the task milestone to show in the tree viewer
         */
        public MilestoneTreeDataNode(InstanceDocumentTaskTreeDataNode taskTreeDataNode, TaskMilestoneContainer taskMilestone) {
            super(taskTreeDataNode, taskMilestone);
        }

        public String getName() {
            // The owning task's display name followed by the action-name suffix, e.g. "Erfassen
            // [A, B]" directly followed by the suffix text, with no separator added.
            return getOriginal().toString() + DisplayDataFormatContextManager.toDisplayString(getActionNameSuffix());
        }

        public IdentifiableView getTaskable() {
            // Resolves to the owning task's taskable, so a milestone and its task always report
            // the same taskable.
            return getOriginal().getTaskable();
        }
    }
}
