package com.calnolio.lib.grouprep1_client;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;

import org.jetbrains.annotations.Nullable;

/**
 * Detail panel section of a report-unit folder: its name and description. The name can be changed
 * only where the server allows it ("isFolderGeneralPropertiesEditable": not for the top folder of a
 * collection).
 */
public class InstanceDocumentFolderDPSection extends AbstractTaxonomyConfigurationDPSection {

    @Override
    protected AbstractTaxonomyConfigurationGeneralPanel createGeneralPanel() {
        return new DefaultTaxonomyConfigurationGeneralPanel(context, true, getWorkspaceType());
    }

    @Override
    protected DPSectionTabManager createTabManager() {
        return new DPSectionTabManager(new DescriptionDPSectionTab("descriptionMediaDocument", "name"), new DPSectionTab[0]);
    }

    @Override
    public void setUsableComponents(boolean usable) {
        super.setUsableComponents(usable && Boolean.TRUE.equals(getDPSectionModel().get("isFolderGeneralPropertiesEditable")));
    }

    @Override
    public @Nullable HelpID getHelpID() {
        return HelpID.create("InstanceDocumentFolderDPSection");
    }
}
