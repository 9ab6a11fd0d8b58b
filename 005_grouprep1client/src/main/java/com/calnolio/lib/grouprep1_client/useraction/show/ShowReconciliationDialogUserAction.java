/*
 * Opens the instance document editor in the GROUP_REPORTING workspace and then starts the
 * reconciliation action at once. The override of the creation hook keeps the action the superclass
 * builds, and doExecute fires it after the editor has been opened.
 */
package com.calnolio.lib.grouprep1_client.useraction.show;

import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.lib.grouprep1_client.reconciliation.ReconciliationUserActions;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.ui.UIContext;

import java.awt.event.ActionEvent;

import ln.ui_x.XWindow;

import org.jetbrains.annotations.Nullable;

/**
 * Opens the group reporting reconciliation dialog via the ShowInstanceDocumentEditorUserAction. The type is fixed to
 * GROUP_REPORTING.
 */
public class ShowReconciliationDialogUserAction extends ShowInstanceDocumentEditorUserAction {

    /**
     * Filled only when the superclass calls the creation hook at 341; it stays null otherwise.
     */
    private ReconciliationUserActions.ShowReconciliationUserAction reconciliationAction;

    public ShowReconciliationDialogUserAction(UIContext context, InstanceDocumentTreeDataNode node, long currencyId) {
        super(context, node, TaxonomyWorkspaceType.GROUP_REPORTING, currencyId);
    }

    @Override
    public void doExecute(@Nullable ActionEvent e) {
        // Must run first, since the editor setup is what fills reconciliationAction.
        super.doExecute(e);
        if (reconciliationAction != null) {
            // Passes on the same event, which may be null.
            reconciliationAction.actionPerformed(e);
        }
    }

    @Override
    public ReconciliationUserActions.ShowReconciliationUserAction createReconciliationUserAction(UIContext context, XWindow parent,
                                                                        AbstractDOMRootNode modelRootNode, DOMDashboardTarget target, boolean isEMMWorkspace, Runnable onCloseRunnable) {
        // The superclass still builds the action; the override only keeps a reference to it before
        // returning it.
        reconciliationAction = super.createReconciliationUserAction(context, parent, modelRootNode, target, isEMMWorkspace, onCloseRunnable);
        return reconciliationAction;
    }
}
