// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.view;

import java.util.List;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.section.explorer.OneColumnExplorerViewModel;
import com.calnolio.sarah.client.sections.PartialTreeDataModel;

/** The rows of a tree table over a partial tree data model: one column, the node. */
public class TreeViewModel extends OneColumnExplorerViewModel {

    private final PartialTreeDataModel dataModel;

    public TreeViewModel(PartialTreeDataModel dataModel) {
        super(dataModel.getRoot(), null);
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
    protected List<TreeDataNode> getChildren(Object parent) {
        return ((TreeDataNode) parent).getChildren();
    }
}
