package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;

public class InstanceDocumentDPSection extends AbstractTaxonomyConfigurationDPSection {

    @Override
    protected AbstractTaxonomyConfigurationGeneralPanel createGeneralPanel() {
        return new InstanceDocumentDPSectionGeneralPanel(context,
                (TaxonomyWorkspaceType) getDPSectionModel().get("taxonomyWorkspaceType"));
    }
}
