/*
 * Detail section for a reference instance document; its general panel receives the workspace type
 * stored in the section model under "taxonomyWorkspaceType".
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;

public class ReferenceInstanceDocumentDPSection extends AbstractTaxonomyConfigurationDPSection {

    @Override
    protected AbstractTaxonomyConfigurationGeneralPanel createGeneralPanel() {
        return new ReferenceInstanceDocumentDPSectionGeneralPanel(context, (TaxonomyWorkspaceType) getDPSectionModel().get("taxonomyWorkspaceType"));
    }
}
