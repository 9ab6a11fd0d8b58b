// Stand-in for the host platform (its DOM editor is not rebuilt): only what this project calls.
package com.calnolio.common.dom.base;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

/** Shows a DOM model as its tree of nodes; true where the user confirmed with OK. */
public final class DOMEditorDialog {

    private DOMEditorDialog() {
    }

    public static boolean show(UIContext context, AbstractDOMNode root, boolean editable, Data title) {
        JScrollPane content = new JScrollPane(new JTree(treeNode(root)));
        OKCancelDialogBuilder builder = DialogBuilder.forOKCancel(context).title(title).content(content);
        XOKCancelDialog dialog = (editable ? builder : builder.cancelButtonHidden()).create();
        dialog.show();
        return !dialog.isCanceled();
    }

    private static DefaultMutableTreeNode treeNode(AbstractDOMNode node) {
        // a node without an identifier (a root) is shown by its kind
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node.getIdentifier() == null ? node.getClass().getSimpleName() : node);
        node.getChildren().forEach(child -> treeNode.add(treeNode(child)));
        return treeNode;
    }
}
