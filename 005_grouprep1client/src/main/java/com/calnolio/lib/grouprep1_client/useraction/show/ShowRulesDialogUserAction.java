/*
 * Opens the instance document editor for a given workspace type and then runs its rules action at
 * once. The creation hook is overridden to keep the rules action the superclass builds, and
 * doExecute starts it after the editor is open.
 */
package com.calnolio.lib.grouprep1_client.useraction.show;

import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.RuleManager;
import com.calnolio.lib.grouprep1_client.ShowRulesUserAction;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.ui.UIContext;

import java.awt.event.ActionEvent;

import ln.ui_x.XWindow;

import org.jetbrains.annotations.Nullable;

/**
 * Opens the rules dialog via the ShowInstanceDocumentEditorUserAction.
 */
public class ShowRulesDialogUserAction extends ShowInstanceDocumentEditorUserAction {

    private ShowRulesUserAction rulesAction;

    public ShowRulesDialogUserAction(UIContext context, InstanceDocumentTreeDataNode node, TaxonomyWorkspaceType type, long oid) {
        super(context, node, type, oid);
    }

    @Override
    public void doExecute(@Nullable ActionEvent e) {
        // Opens the editor first, which is when the hook at 383 can set rulesAction.
        super.doExecute(e);
        if (rulesAction != null) {
            // Skipped if the hook was never called during the super execution.
            rulesAction.executeNow(e);
        }
    }

    @Override
    public ShowRulesUserAction createShowRulesUserAction(UIContext context, XWindow window, DOMDashboardTarget target, RuleManager ruleManager) {
        // The action is still built by the superclass; only a reference to it is kept here.
        rulesAction = super.createShowRulesUserAction(context, window, target, ruleManager);
        return rulesAction;
    }
}
