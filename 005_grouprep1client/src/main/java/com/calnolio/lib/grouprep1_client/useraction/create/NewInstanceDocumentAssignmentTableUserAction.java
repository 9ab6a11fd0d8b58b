/*
 * Uses the shared create flow with a NewInstanceDocumentAssignmentTableConfiguration and enables
 * the action only when TaxonomyUserActionUtil allows new elements under the parent node.
 */
package com.calnolio.lib.grouprep1_client.useraction.create;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_client.useraction.create.config.NewInstanceDocumentAssignmentTableConfiguration;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

/**
 * The UserAction for creating a new InstanceDocumentAssignmentTable. All the user interaction is handled in the configuration object passed to this
 * UserAction.
 *
 */
public class NewInstanceDocumentAssignmentTableUserAction extends AbstractNewTaxonomyElementUserAction {

    public NewInstanceDocumentAssignmentTableUserAction(UIContext uiContext, NodeCreationConfig nodeCreationConfig) {
        super(uiContext, nodeCreationConfig, new NewInstanceDocumentAssignmentTableConfiguration());
        // Evaluated once at construction, after super(...) has stored the parent node; the parent
        // must be a TreeDataNode, or the cast throws ClassCastException.
        setEnabled(TaxonomyUserActionUtil.readIsNewActionable((TreeDataNode) getParentNode()));
    }

}
