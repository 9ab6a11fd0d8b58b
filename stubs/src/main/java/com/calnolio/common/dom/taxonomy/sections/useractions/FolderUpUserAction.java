// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections.useractions;

import java.awt.event.ActionEvent;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/** Shows the parent of the tree table's root as its root. */
public class FolderUpUserAction extends ClientUserAction {

    private final LNTreeTable treeTable;

    public FolderUpUserAction(UIContext context, LNTreeTable treeTable) {
        super(context, UIText.DE("Eine Ebene h\u00f6her"), Symbol.NIL);
        this.treeTable = treeTable;
    }

    @Override
    protected void doExecute(ActionEvent e) {
        AbstractLNTreeTableViewModel model = treeTable.getModel();
        Object parent = model.getRoot() == null ? null : model.getParent(model.getRoot());
        if (parent != null) {
            model.setRoot(parent);
            model.fireTreeTableTotalReset();
        }
    }
}
