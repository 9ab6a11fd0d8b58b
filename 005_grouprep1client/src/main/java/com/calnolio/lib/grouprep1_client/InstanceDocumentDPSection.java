package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import ln.base_data.i18n.UIText;

/**
 * Detail panel section of a report unit. Its actions import data into the unit from the data
 * sources assigned to it (several open a popup below the link) and, in an e-balance book, send
 * its data through ERiC.
 */
public class InstanceDocumentDPSection extends AbstractTaxonomyConfigurationDPSection {

    private final LNHyperlink importLink = new LNHyperlink(UIText.DE("Daten importieren"));
    private final LNHyperlink sendLink = new LNHyperlink(UIText.DE("Daten senden"));

    @Override
    protected AbstractTaxonomyConfigurationGeneralPanel createGeneralPanel() {
        AbstractTaxonomyConfigurationGeneralPanel generalPanel = new InstanceDocumentDPSectionGeneralPanel(context,
                (TaxonomyWorkspaceType) getDPSectionModel().get("taxonomyWorkspaceType"));
        InstanceDocumentTreeDataNode unit = (InstanceDocumentTreeDataNode) context.getCurrentExplorerNode();
        InnerFormPanel links = new InnerFormPanel();
        HorizontalFormFlowLayout linkLayout = HorizontalFormFlowLayout.createEmbeddedDefault(links);
        linkLayout.addColumn(importLink);
        importLink.addActionListener(e -> ImportDataUserAction.openImportPopUpOrDialog(context, unit, unit.getParentCollectionOID(), importLink));
        if (getWorkspaceType().isEBalance()) {
            linkLayout.addColumn(sendLink);
            sendLink.addActionListener(e -> EricSendDialog.showDialog(context, unit));
        }
        generalPanel.addGeneralPanelRow(UIText.DE("Aktionen:"), FormAlignment.LABEL_WEST, links, FormAlignment.HORIZONTAL_FILL);
        return generalPanel;
    }
}
