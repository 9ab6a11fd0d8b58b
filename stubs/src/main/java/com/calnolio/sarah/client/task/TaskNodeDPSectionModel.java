// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.task;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.panelwidgets.MapPanelModel;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;

/** The model of a task node's section: the task's name, dates and state. */
public class TaskNodeDPSectionModel extends MapPanelModel implements DPSectionModel {

    protected DetailPanelContext<IdentifiableView> context;

    @SuppressWarnings("unchecked")
    public TaskNodeDPSectionModel(DetailPanelContext context) throws LoadDataException {
        this.context = context;
        loadData();
    }

    public void loadData() throws LoadDataException {
        TaskTreeDataNode task = getCurrentTaskTreeDataNode();
        set("name", task == null ? context.getCurrentExplorerNode().toString() : task.toString());
    }

    /** The task the panel shows; null where the node is no task. */
    public TaskTreeDataNode getCurrentTaskTreeDataNode() {
        IdentifiableView node = context.getCurrentExplorerNode();
        return node instanceof TaskTreeDataNode ? (TaskTreeDataNode) node : null;
    }

    @Override
    public DetailPanelContext getContext() {
        return context;
    }

    @Override
    public DPSectionMode getDPSectionMode() {
        return DPSectionMode.READ_ACCESS;
    }
    /** A model the host gives its context later (setContext). */
    public TaskNodeDPSectionModel() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setContext(DetailPanelContext context) throws LoadDataException {
        this.context = context;
        loadData();
    }
}
