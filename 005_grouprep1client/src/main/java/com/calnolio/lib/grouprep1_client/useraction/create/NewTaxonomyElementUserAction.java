/*
 * Chooses the create-dialog configuration from the node id in the NodeCreationConfig.
 * INSTANCE_DOCUMENT and ACCOUNTING_AREA_INSTANCE_DOCUMENT get their own configurations, and every
 * other id gets a folder configuration built from that id and the parent's workspace type.
 * createConfiguration is an instance method and cannot run inside super(...), so the configuration
 * is set right after the superclass constructor.
 */
package com.calnolio.lib.grouprep1_client.useraction.create;

import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_client.useraction.create.config.AbstractNewTaxonomyElementConfiguration;
import com.calnolio.lib.grouprep1_client.useraction.create.config.NewAccountingAreaInstanceDocumentConfiguration;
import com.calnolio.lib.grouprep1_client.useraction.create.config.NewFolderConfiguration;
import com.calnolio.lib.grouprep1_client.useraction.create.config.NewInstanceDocumentConfiguration;
import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

/**
 * The UserAction for creating new, unspecified taxonomy elements. It defines a configuration for the displayed options for generating the
 * new element
 *
 */
public class NewTaxonomyElementUserAction extends AbstractNewTaxonomyElementUserAction {

    public NewTaxonomyElementUserAction(UIContext uiContext, NodeCreationConfig nodeCreationConfig) {
        super(uiContext, nodeCreationConfig);

        setConfiguration(createConfiguration(uiContext, nodeCreationConfig));
        // Enabled state is computed once here, from the parent node in nodeCreationConfig.
        setEnabled(TaxonomyUserActionUtil.readIsNewActionable(nodeCreationConfig.getParentNode()));
    }

    private AbstractNewTaxonomyElementConfiguration createConfiguration(UIContext uiContext, NodeCreationConfig nodeCreationConfig) {
        // The parent must be a TaxonomyElementTreeDataNode; any other type makes the cast throw
        // ClassCastException.
        TaxonomyElementTreeDataNode parentNode = (TaxonomyElementTreeDataNode) nodeCreationConfig.getParentNode();

        // equals is called on the node id, so a null id throws NullPointerException before any
        // configuration is built.
        if (nodeCreationConfig.getNodeID().equals(NodeIDs.INSTANCE_DOCUMENT)) {
            return new NewInstanceDocumentConfiguration(uiContext, parentNode);
        } else if (nodeCreationConfig.getNodeID().equals(NodeIDs.ACCOUNTING_AREA_INSTANCE_DOCUMENT)) {
            return new NewAccountingAreaInstanceDocumentConfiguration<>(uiContext, parentNode);
        }

        // Fallback for every id other than the two above; the new folder's workspace type is
        // inherited from the parent.
        return new NewFolderConfiguration(nodeCreationConfig.getNodeID(), parentNode.getWorkspaceType());
    }

}
