/*
 * Runs a create-node action by showing the configuration's dialog again and again until the user
 * cancels or the configuration's post check accepts the parent node. It then asks the
 * configuration for a server-access runnable built from the parent node and the dialog result, and
 * runs it behind a please-wait dialog. A ServerAccessException is shown to the user as an error
 * message instead of being propagated. Subclasses supply the configuration either through the
 * three-argument constructor or through setConfiguration, and it must be set before doExecute
 * runs, because every step there dereferences it.
 */
package com.calnolio.lib.grouprep1_client.useraction.create;

import com.calnolio.lib.grouprep1_client.useraction.create.config.AbstractNewTaxonomyElementConfiguration;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServerAccessRunnable;
import com.calnolio.sarah.client.misc.AbstractCreateNodeUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.result.ResultMap;

/**
 * An abstract base class for new taxonomy element creation actions. All user interactions are handled in an object of a class derived from
 * {@link AbstractNewTaxonomyElementConfiguration}.
 */
abstract class AbstractNewTaxonomyElementUserAction extends AbstractCreateNodeUserAction {

    /**
     * Owns the dialog, the post check and the server call; it stays null after the two-argument
     * constructor until setConfiguration is called.
     */
    private AbstractNewTaxonomyElementConfiguration configuration;

    AbstractNewTaxonomyElementUserAction(UIContext uiContext, NodeCreationConfig nodeCreationConfig, AbstractNewTaxonomyElementConfiguration configuration) {
        super(uiContext, nodeCreationConfig);
        this.configuration = configuration;
    }

    /**
     * For subclasses that can only build their configuration after super(...) has run; they must
     * call setConfiguration before the action executes.
     */
    AbstractNewTaxonomyElementUserAction(UIContext uiContext, NodeCreationConfig nodeCreationConfig) {
        super(uiContext, nodeCreationConfig);
    }

    @Override
    protected void doExecute(ActionEvent e) {
        ResultMap<String> selectedConfig;
        // The loop ends only through the break below, so a failing post check reopens a fresh
        // dialog with no limit on retries.
        do {
            selectedConfig = configuration.createDialog(getUIContext(), getParentNode());
            // show the dialog again until it is canceled or the post check passes
            if (selectedConfig.wasDialogCanceled() || configuration.isPostCheckValid(getParentNode(), getUIContext())) {
                break;
            }

        } while (true);

        // A cancelled dialog ends the action without contacting the server; otherwise the whole
        // dialog result is handed to the configuration to build the request.
        if (!selectedConfig.wasDialogCanceled()) {
            ServerAccessRunnable runnable = configuration.getServerAccessRunnable(getParentNode(), selectedConfig);

            try {
                ServerAccessUIUtil.executeServerAccessLambdaDisplayingPleaseWaitDialog(getUIContext(), UIText.DE("Element wird erzeugt..."), runnable);
            } catch (ServerAccessException ex) {
                ServerAccessUIUtil.showErrorMessage(getUIContext(), ex);
            }
        }
    }

    protected void setConfiguration(AbstractNewTaxonomyElementConfiguration configuration) {
        this.configuration = configuration;
    }

}
