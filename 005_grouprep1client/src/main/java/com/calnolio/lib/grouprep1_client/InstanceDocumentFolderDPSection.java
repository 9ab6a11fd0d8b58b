/*
 * Shows the detail panel of a report-unit folder and starts the folder's export actions. The
 * general panel carries one row with three action links, and one shared listener handles all of
 * them. setUsableComponents switches the links and the name field in opposite directions, so the
 * actions can be used only while the panel is not being edited. The PDF export first reads the
 * folder's PDF settings from the server and opens its dialog only if that read succeeds. The Excel
 * export and the PDF configuration open their dialog or action directly.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.export.InstanceDocumentExcelExportDialogCreator;
import com.calnolio.lib.grouprep1_client.export.pdf.ConfigurePdfExportUserAction;
import com.calnolio.lib.grouprep1_client.export.pdf.InstanceDocumentPDFExportDialogCreator;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentEditorServlet;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.awt.event.ActionListener;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * Detail panel section of a report-unit folder: its name and description. The name can be changed
 * only where the server allows it ("isFolderGeneralPropertiesEditable": not for the top folder of a
 * collection). Its actions work on the report units below the folder, with the panel data the
 * folder gives them (the folder as "instanceDocumentRootFolder", "parentCollection", the units'
 * "revisionNumberMap"): the folder's PDF configuration, the PDF export into one file per unit and
 * the Excel export into one workbook.
 */
public class InstanceDocumentFolderDPSection extends AbstractTaxonomyConfigurationDPSection {

    private final LNHyperlink configurePdfLink = new LNHyperlink(UIText.DE("PDF-Export konfigurieren"));
    private final LNHyperlink pdfLink = new LNHyperlink(UIText.DE("PDF-Dokument erstellen"));
    private final LNHyperlink excelLink = new LNHyperlink(UIText.DE("Nach MS Excel exportieren"));

    @Override
    protected AbstractTaxonomyConfigurationGeneralPanel createGeneralPanel() {
        AbstractTaxonomyConfigurationGeneralPanel generalPanel = new DefaultTaxonomyConfigurationGeneralPanel(context, true, getWorkspaceType());
        InnerFormPanel links = new InnerFormPanel();
        HorizontalFormFlowLayout linkLayout = HorizontalFormFlowLayout.createEmbeddedDefault(links);
        // Every link gets the same listener, and the listener tells them apart by object identity
        // with getSource; a link added to this array without its own branch there would do nothing
        // when clicked.
        for (LNHyperlink link : new LNHyperlink[] { configurePdfLink, pdfLink, excelLink }) {
            linkLayout.addColumn(link);
            link.addActionListener(actionListener);
        }
        // All links sit in one embedded horizontal flow under a single "Aktionen:" label, and that
        // row fills the remaining width.
        generalPanel.addGeneralPanelRow(UIText.DE("Aktionen:"), FormAlignment.LABEL_WEST, links, FormAlignment.HORIZONTAL_FILL);
        return generalPanel;
    }

    @Override
    protected DPSectionTabManager createTabManager() {
        // The tab manager has only the description tab, bound to the model keys
        // "descriptionMediaDocument" and "name", and no further tabs.
        return new DPSectionTabManager(new DescriptionDPSectionTab("descriptionMediaDocument", "name"), new DPSectionTab[0]);
    }

    @Override
    public void setUsableComponents(boolean usable) {
        // The fields become usable only when the panel is usable and the model flag is exactly
        // Boolean.TRUE; a missing or null flag keeps the name read-only even while editing.
        super.setUsableComponents(usable && Boolean.TRUE.equals(getDPSectionModel().get("isFolderGeneralPropertiesEditable")));
        // As the book's action links, the actions are usable only while the panel is not edited.
        configurePdfLink.setUsable(!usable);
        pdfLink.setUsable(!usable);
        excelLink.setUsable(!usable);
    }

    @Override
    public @Nullable HelpID getHelpID() {
        return HelpID.create("InstanceDocumentFolderDPSection");
    }

    /**
     * The PDF export writes the units into a directory with the folder's PDF settings (only the
     * elements marked for export); a failed read of them is shown and nothing is exported.
     */
    @SuppressWarnings("unchecked")
    private final ActionListener actionListener = e -> {
        if (e.getSource() == configurePdfLink) {
            // The unchecked cast of the context to DetailPanelContext<TreeDataNode> is the reason
            // for the SuppressWarnings on this field.
            new ConfigurePdfExportUserAction((DetailPanelContext<TreeDataNode>) context, getDPSectionModel()).executeNow(e);
        } else if (e.getSource() == pdfLink) {
            try {
                // The folder's object ID comes from the current explorer node, which is cast to
                // IdentifiableView. The settings are read before the dialog exists, so a server
                // failure never opens it.
                long folderOID = ((IdentifiableView) context.getCurrentExplorerNode()).getObjectID();
                InstanceDocumentPDFExportDialogCreator.showDialog(this, getDPSectionModel(), context, true,
                        ServletAccess.get(InstanceDocumentEditorServlet.class).readPDFExportInformationContainer(folderOID, true));
            } catch (ServerAccessException exception) {
                // The error is shown in this panel's context, and no dialog is opened.
                ServerAccessUIUtil.showErrorMessage(context, exception);
            }
        } else if (e.getSource() == excelLink) {
            // Unlike the PDF export, the Excel export reads nothing from the server before its
            // dialog is shown.
            InstanceDocumentExcelExportDialogCreator.showDialog(this, getDPSectionModel(), context, true);
        }
    };
}
