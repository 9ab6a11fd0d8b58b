/*
 * Uses the shared create flow with a NewInstanceDocumentDataSourceConfiguration and enables the
 * action only when TaxonomyUserActionUtil allows new elements under the parent node.
 */
package com.calnolio.lib.grouprep1_client.useraction.create;

import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_client.useraction.create.config.NewInstanceDocumentDataSourceConfiguration;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

/**
 * The UserAction for creating a new InstanceDocumentDataSource. All the user interaction is handled in the configuration object passed to this UserAction.
 *
 */
public class NewInstanceDocumentDataSourceAction extends AbstractNewTaxonomyElementUserAction {

    public NewInstanceDocumentDataSourceAction(UIContext uiContext, NodeCreationConfig nodeCreationConfig) {
        super(uiContext, nodeCreationConfig, new NewInstanceDocumentDataSourceConfiguration());
        // Evaluated once at construction and read straight from nodeCreationConfig; the parent
        // must be a TaxonomyElementTreeDataNode, or the cast throws ClassCastException.
        setEnabled(TaxonomyUserActionUtil.readIsNewActionable((TaxonomyElementTreeDataNode) nodeCreationConfig.getParentNode()));
    }

}
