// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections.useractions;

import java.awt.event.ActionEvent;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/** Shows the tree table from the selected node down: it becomes the root. */
public class InstanceDocumentAssignmentTableAsRootUserAction extends ClientUserAction {

    private final LNTreeTable treeTable;

    public InstanceDocumentAssignmentTableAsRootUserAction(UIContext context, LNTreeTable treeTable) {
        super(context, UIText.DE("Als Wurzel anzeigen"), Symbol.FOLDER_BLUE_16);
        this.treeTable = treeTable;
    }

    @Override
    protected void doExecute(ActionEvent e) {
        Object[] nodes = treeTable.getSelectionModel().getSelection().getSelectedNodes();
        AbstractLNTreeTableViewModel model = treeTable.getModel();
        if (nodes.length > 0 && model != null) {
            model.setRoot(nodes[0]);
            model.fireTreeTableTotalReset();
        }
    }
}
