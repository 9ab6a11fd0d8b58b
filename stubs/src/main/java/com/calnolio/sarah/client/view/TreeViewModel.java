// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.view;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.sarah.client.sections.PartialTreeDataModel;

/** The rows of a tree table over a partial tree data model: one column, the node. */
public class TreeViewModel extends AbstractLNTreeTableViewModel {

    private final PartialTreeDataModel dataModel;

    public TreeViewModel(PartialTreeDataModel dataModel) {
        super(dataModel.getRoot());
        this.dataModel = dataModel;
    }

    @Override
    public void activate() {
        setRoot(dataModel.getRoot());
    }

    @Override
    public Object getParent(Object node) {
        return ((TreeDataNode) node).getParent();
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((TreeDataNode) parent).getChild(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((TreeDataNode) parent).getChildCount();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return ((TreeDataNode) parent).getIndexOfChild((TreeDataNode) child);
    }

    @Override
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    @Override
    public Object getDataItem(Object rowObject, int col) {
        return rowObject;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public int getColumnLabelRowCount() {
        return 0;
    }

    @Override
    public Object getColumnLabel(int col, int row) {
        return null;
    }

    @Override
    protected boolean setDataItem(Object rowObject, int col, Object value) {
        return false;
    }
}
