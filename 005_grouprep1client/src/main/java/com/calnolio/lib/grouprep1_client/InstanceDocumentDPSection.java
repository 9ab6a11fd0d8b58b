/*
 * Adds an actions row to the report unit's general panel, with an import link and, for e-balance
 * workspaces only, a send link. The unit is taken from the explorer when the panel is built, and
 * both link listeners keep using that unit. Sending writes to the server only after the send
 * dialog reports success.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState;

import ln.base_data.i18n.UIText;

/**
 * Detail panel section of a report unit. Its actions import data into the unit from the data
 * sources assigned to it (several open a popup below the link) and, in an e-balance book, send
 * its data through ERiC and show the service's answer; a sent unit keeps the send protocol and XBRL
 * data and is marked as sent.
 */
public class InstanceDocumentDPSection extends AbstractTaxonomyConfigurationDPSection {

    private final LNHyperlink importLink = new LNHyperlink(UIText.DE("Daten importieren"));
    private final LNHyperlink sendLink = new LNHyperlink(UIText.DE("Daten senden"));

    @Override
    protected AbstractTaxonomyConfigurationGeneralPanel createGeneralPanel() {
        // The workspace type comes from the section model and is passed on to the general panel.
        AbstractTaxonomyConfigurationGeneralPanel generalPanel = new InstanceDocumentDPSectionGeneralPanel(context,
                (TaxonomyWorkspaceType) getDPSectionModel().get("taxonomyWorkspaceType"));
        // The cast assumes the current explorer node is a report unit; the captured unit is used
        // by every later click on either link.
        InstanceDocumentTreeDataNode unit = (InstanceDocumentTreeDataNode) context.getCurrentExplorerNode();
        InnerFormPanel links = new InnerFormPanel();
        HorizontalFormFlowLayout linkLayout = HorizontalFormFlowLayout.createEmbeddedDefault(links);
        linkLayout.addColumn(importLink);
        // Passes the unit's parent collection OID, and the link itself as the component the popup
        // or dialog opens from.
        importLink.addActionListener(e -> ImportDataUserAction.openImportPopUpOrDialog(context, unit, unit.getParentCollectionOID(), importLink));
        if (getWorkspaceType().isEBalance()) {
            linkLayout.addColumn(sendLink);
            sendLink.addActionListener(e -> sendData(unit));
        }
        generalPanel.addGeneralPanelRow(UIText.DE("Aktionen:"), FormAlignment.LABEL_WEST, links, FormAlignment.HORIZONTAL_FILL);
        return generalPanel;
    }

    private void sendData(InstanceDocumentTreeDataNode unit) {
        EricSendDialog.ShowResult result = EricSendDialog.showDialog(context, unit);
        // Any response is shown, whether or not the data was actually sent.
        if (result.getResult() != null) {
            EricResponseDialogCreator.showDialog(context, result.getResult(), result.getXbrlData(), result.getTitle());
        }
        // Nothing is written to the server unless the dialog reports the data as sent.
        if (!result.wasSent()) {
            return;
        }
        try {
            InstanceDocumentCollectionServlet servlet = ServletAccess.get(InstanceDocumentCollectionServlet.class);
            // Protocol and XBRL data are each uploaded only when the result contains them.
            if (result.getProtocol() != null) {
                servlet.executeWritingUploadSendProtocol(unit.getObjectID(), result.getProtocol());
            }
            if (result.getXbrlData() != null) {
                servlet.executeWritingUploadXBRLData(unit.getObjectID(), result.getXbrlData());
            }
            // Runs after the uploads, so if an upload throws, the state stays unchanged and only
            // the error message is shown.
            servlet.updateInstanceDocumentState(unit.getObjectID(), InstanceDocumentState.SEND);
        } catch (ServerAccessException e) {
            ServerAccessUIUtil.showErrorMessage(context, e);
        }
    }
}
