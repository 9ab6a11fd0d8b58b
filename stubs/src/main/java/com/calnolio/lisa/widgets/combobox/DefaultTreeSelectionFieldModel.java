// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.combobox;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.selection.SelectionModel;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.lisa.widgets.treetable.SortedLNTreeTableModel;

/** The entries of a tree selection field (every node of the tree, depth first), which of them may be chosen and where the choice goes. */
public class DefaultTreeSelectionFieldModel {

    @FunctionalInterface
    public interface SelectionValidator {
        void checkSelection(TreeSelectionFieldTreePath path) throws SelectionException;
    }

    private final SortedLNTreeTableModel treeTableModel;
    private final NodeFormatModel formatModel;
    private final boolean allowEmpty;
    private SelectionValidator selectionValidator = path -> { };
    private SelectionModel objectSelectionDelegate;

    public DefaultTreeSelectionFieldModel(SortedLNTreeTableModel treeTableModel, NodeFormatModel formatModel, Object columnModel, boolean allowEmpty) {
        this.treeTableModel = treeTableModel;
        this.formatModel = formatModel;
        this.allowEmpty = allowEmpty;
    }

    public void setSelectionValidator(SelectionValidator validator) {
        this.selectionValidator = validator;
    }

    public SelectionValidator getSelectionValidator() {
        return selectionValidator;
    }

    public void setObjectSelectionDelegate(SelectionModel delegate) {
        this.objectSelectionDelegate = delegate;
    }

    public SelectionModel getObjectSelectionDelegate() {
        return objectSelectionDelegate;
    }

    public Object toObject(TreeSelectionFieldTreePath path) {
        return path == null || path.getTreePath() == null ? null : path.getTreePath().getLastPathComponent();
    }

    /** EMPTY where the object is not in the tree; a view is found by its OID (the tree's views are read anew). */
    public TreeSelectionFieldTreePath toTreePath(Object object) {
        for (TreeSelectionFieldTreePath path : getPaths()) {
            Object node = path.getTreePath() == null ? null : path.getTreePath().getLastPathComponent();
            if (node != null && (node.equals(object) || node instanceof IdentifiableView && object instanceof IdentifiableView
                    && ((IdentifiableView) node).getObjectID() == ((IdentifiableView) object).getObjectID())) {
                return path;
            }
        }
        return TreeSelectionFieldTreePath.EMPTY;
    }

    public List<TreeSelectionFieldTreePath> getPaths() {
        List<TreeSelectionFieldTreePath> paths = new ArrayList<>();
        if (allowEmpty) {
            paths.add(TreeSelectionFieldTreePath.EMPTY);
        }
        AbstractLNTreeTableViewModel model = treeTableModel.getViewModel();
        if (model.getRoot() != null) {
            collect(model, new TreePath(model.getRoot()), paths);
        }
        return paths;
    }

    private static void collect(AbstractLNTreeTableViewModel model, TreePath path, List<TreeSelectionFieldTreePath> paths) {
        paths.add(new TreeSelectionFieldTreePath(path));
        Object node = path.getLastPathComponent();
        for (int i = 0; i < model.getChildCount(node); i++) {
            collect(model, path.pathByAddingChild(model.getChild(node, i)), paths);
        }
    }
}
