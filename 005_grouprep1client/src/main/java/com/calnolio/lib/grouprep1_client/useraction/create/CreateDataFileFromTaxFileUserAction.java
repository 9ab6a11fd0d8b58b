/*
 * Lets the user pick a taxonomy file, loads it into a Taxonomy without license checking, and
 * passes it to the servlet's createGroupReport with false as the second argument. The file chooser
 * is filtered to the extension reported by LNTaxSectionConfig. Cancelling the chooser yields null
 * and ends the action quietly. A chosen file that does not exist shows a dialog naming the file
 * and stops. Server failures are shown as an error message, while an IOException from loading is
 * only printed, so the servlet is called only after a successful load.
 */
package com.calnolio.lib.grouprep1_client.useraction.create;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMSectionConfig;
import com.calnolio.common.dom.taxonomy.LNTaxSectionConfig;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLStreamHandler;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.CreateFilledDataFileDebugServlet;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

public class CreateDataFileFromTaxFileUserAction extends ClientUserAction {

    /**
     * Kept to supply the chooser's owner window and to build the not-found dialog.
     */
    private UIContext uiContext;

    public CreateDataFileFromTaxFileUserAction(UIContext uiContext) {
        super(uiContext, Text.valueOf("Create DataFile from *.lntax"), Symbol.FOLDER_16);
        this.uiContext = uiContext;
    }

    @Override
    protected void doExecute(ActionEvent e) {
        // Used here only to supply the file extension for the chooser filter.
        DOMSectionConfig domSectionConfig = new LNTaxSectionConfig();

        uiContext.getUiContainer();
        File f = LisaFileSupport.displayOpenFileChooser(new String[] { domSectionConfig.getFileExtension() }, JFileChooser.FILES_ONLY, UIText.DE("Öffnen"),
                uiContext.getUiContainer().getXWindow());

        // Null means the chooser was closed without a selection, which is not treated as an error.
        if (f == null) {
            return;
        } else if (!f.exists()) {
            assert uiContext != null;
            // The message substitutes only the file name for the %1 placeholder, not the full
            // path.
            LNExceptionDialogCreator.newDialog(uiContext) //
                    .withTitle(UIText.DE("Importieren")) //
                    .withMessage(UIText.textDE("Die Datei '%1' konnte nicht gefunden werden!").param("%1", Text.safeValueOf(f.getName())).build()).show();
            return;
        }

        Taxonomy loadedTaxonomy;
        try {
            TaxonomyXMLStreamHandler handler = new TaxonomyXMLStreamHandler();
            DOMImportExportHandler taxonomyISHandler = DOMImportExportHandler.createHandlerForDOMExecution();

            loadedTaxonomy = taxonomyISHandler.loadWithoutLicenseChecking(f, handler, f.getName());
            // Reached only when loading did not throw, so an unreadable file never produces a
            // server call.
            ServletAccess.get(CreateFilledDataFileDebugServlet.class).createGroupReport(loadedTaxonomy, false);
        } catch (ServerAccessException e1) {
            ServerAccessUIUtil.showErrorMessage(getUIContext(), e1);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
