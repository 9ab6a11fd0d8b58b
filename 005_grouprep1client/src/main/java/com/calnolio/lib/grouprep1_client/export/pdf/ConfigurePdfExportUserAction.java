/*
 * Lets the user edit the PDF export settings of the object behind the current explorer node. It
 * reads the stored settings from the server and wraps them in an ExportSettingsPanelModel. It then
 * shows that model in a modal OK/Cancel dialog and writes the result back only when the user
 * confirms and the model reports a change. A server failure during either the read or the update
 * ends the action with an error message.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.container.PDFExportInformationContainer;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentEditorServlet;
import com.calnolio.lisa.applicationframe.context.DetailPanelContext;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;

import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

public final class ConfigurePdfExportUserAction extends AbstractUserAction {
   private final DetailPanelContext<TreeDataNode> context;
   private final PanelModel panelModel;

   public ConfigurePdfExportUserAction(DetailPanelContext<TreeDataNode> context, PanelModel panelModel) {
      super(context, UIText.DE("PDF-Export konfigurieren"));
      this.context = context;
      this.panelModel = panelModel;
   }

   protected void execute(ActionEvent e) {
      TreeDataNode currentNode = (TreeDataNode)this.context.getCurrentExplorerNode();

      try {
         // Task nodes are exported via the object of their taskable
         long nodeObjectId = currentNode instanceof TaskTreeDataNode
            ? ((TaskTreeDataNode)currentNode).getTaskable().getObjectID()
            : currentNode.getObjectID();
         // The same nodeObjectId is used for this read and the later update, so the settings are
         // written back to the object they came from.
         PDFExportInformationContainer pdf = ((InstanceDocumentEditorServlet)ServletAccess.get(InstanceDocumentEditorServlet.class)).readPDFExportInformationContainer(nodeObjectId, false);
         // The dialog panel edits this model, and after the dialog closes the model is asked
         // whether anything changed and for the resulting container.
         ExportSettingsPanelModel model = new ExportSettingsPanelModel(this.panelModel, pdf);
         InstanceDocumentCollectionPDFExportPanel panel = new InstanceDocumentCollectionPDFExportPanel(this.context, model, currentNode);
         // The dialog is built as modal, so the result checks below run after the user has closed
         // it.
         XOKCancelDialog dialog = ((OKCancelDialogBuilder)((OKCancelDialogBuilder)((OKCancelDialogBuilder)OKCancelDialogBuilder.forOKCancel(this.context).owner(this.context.getXWindow())).modal(true)).content(panel)).create();
         dialog.pack();
         dialog.show();
         if (!dialog.isCanceled()) {
            // Pressing OK without changing anything sends nothing to the server and shows no
            // success message.
            if (model.changed().isTrue()) {
               PDFExportInformationContainer resultPDF = model.toExportContainer();
               ((InstanceDocumentEditorServlet)ServletAccess.get(InstanceDocumentEditorServlet.class)).updatePDFExportInformation(nodeObjectId, resultPDF);
               LNOptionPane.showInformationMessage(this.context.getXWindow(), this.getName(), UIText.DE("Die Aktion wurde erfolgreich ausgef\u00fchrt."));
            }
         }
      } catch (ServerAccessException e1) {
         // If the update fails, the exception skips the success message, so the user sees only the
         // error.
         ServerAccessUIUtil.showErrorMessage(this.context, e1);
      }

   }
}
