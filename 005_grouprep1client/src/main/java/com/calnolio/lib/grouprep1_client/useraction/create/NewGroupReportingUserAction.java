/*
 * Fixes the shared create flow to a NewInstanceDocumentCollectionConfiguration for the
 * GROUP_REPORTING workspace type, so the dialog, post check and server call all come from that
 * configuration.
 */
package com.calnolio.lib.grouprep1_client.useraction.create;

import com.calnolio.lib.grouprep1_client.useraction.create.config.NewInstanceDocumentCollectionConfiguration;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

/**
 * The UserAction for creating a new group reporting. All the user interaction is handled in the configuration object passed to this UserAction.
 *
 */
public class NewGroupReportingUserAction extends AbstractNewTaxonomyElementUserAction {

    public NewGroupReportingUserAction(UIContext uiContext, NodeCreationConfig nodeCreationConfig) {
        super(uiContext, nodeCreationConfig, new NewInstanceDocumentCollectionConfiguration(TaxonomyWorkspaceType.GROUP_REPORTING));
    }

}
