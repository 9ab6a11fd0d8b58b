// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections.useractions;

import java.awt.event.ActionEvent;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/** Shows the selected node as the root of the tree table. */
public class AsRootUserAction extends ClientUserAction {

    private final LNTreeTable treeTable;

    private AsRootUserAction(UIContext context, LNTreeTable treeTable) {
        super(context, UIText.DE("Als Wurzel anzeigen"), Symbol.NIL);
        this.treeTable = treeTable;
    }

    public static AsRootUserAction createWithUIContextAsRootUserAction(UIContext context, LNTreeTable treeTable) {
        return new AsRootUserAction(context, treeTable);
    }

    @Override
    protected void doExecute(ActionEvent e) {
        Object[] selected = treeTable.getSelectionModel().getSelection().getSelectedNodes();
        if (selected.length == 1 && !treeTable.getModel().isLeaf(selected[0])) {
            treeTable.getModel().setRoot(selected[0]);
            treeTable.getModel().fireTreeTableTotalReset();
        }
    }
}
