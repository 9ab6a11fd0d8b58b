/*
 * Builds the two-tab PDF export dialog content. The "Allgemein" tab holds the general options
 * panel, which is also handed the element panel and this panel itself. The element settings tab
 * stacks the element panel and a placeholder message in one cell. updateVisibility shows exactly
 * one of them, depending on whether any element marked for export has a cube or table element in
 * its taxonomy subtree. That check reads from the shared ExportSettingsPanelModel and, when
 * individual export is off, from the server.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_shared.container.ExportValues;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentEditorServlet;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.datamodel.task.TaskTreeDataNode;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;

public class InstanceDocumentCollectionPDFExportPanel extends FormPanel {
   private final PDFExportOptionsPanel generalPanel;
   private final InnerFormPanel settingsPanel = new InnerFormPanel();
   private final PdfElementExportPanel elementPanel;
   private final FormPanel noSelectionPanel = new FormPanel(true);
   private final DefaultLNTabbedPaneModel tabbedPaneModel = new DefaultLNTabbedPaneModel();
   private final UIContext uiContext;
   private final ExportSettingsPanelModel exportModel;
   private final TreeDataNode dataNode;

   public InstanceDocumentCollectionPDFExportPanel(UIContext uiContext, ExportSettingsPanelModel exportModel, TreeDataNode dataNode) {
      super(UIText.DE("PDF-Export"), true);
      // Requests 1200 by 800 units, scaled by the UI scale context so the dialog keeps its
      // proportions on scaled displays.
      this.setPreferredSize(new Dimension(this.uiScaleContext.scaleValue(1200), this.uiScaleContext.scaleValue(800)));
      this.uiContext = uiContext;
      this.exportModel = exportModel;
      this.dataNode = dataNode;
      // The element panel must exist before the general options panel is created, because that
      // panel receives a reference to it.
      this.elementPanel = new PdfElementExportPanel();
      this.generalPanel = new PDFExportOptionsPanel(uiContext, this.exportModel, dataNode, this.elementPanel, this);
      LNLabel text = LNLabel.createCaption(UIText.DE("Auf dem Reiter Allgemein wurde kein Element gew\u00e4hlt, das konfiguriert werden muss!"));
      text.setVerticalAlignment(0);
      text.setHorizontalAlignment(0);
      FormLayout fl = FormLayout.createEmbeddedDefault(this.noSelectionPanel);
      fl.add(0, 0, text, FormAlignment.BOTH_FILL);
      fl.addColumnToFillIfSpaceAvailable(0);
      fl.addRowToFillIfSpaceAvailable(0);
      // The tabs are laid out before the element panel is initialised and activated. The final
      // updateVisibility call recomputes the choice after that setup.
      this.buildTabs();
      this.elementPanel.init(uiContext, this.exportModel);
      this.generalPanel.activate();
      this.elementPanel.activate();
      this.updateVisibility();
   }

   /**
    * This may call the server each time, because isNothingConfigurable reads the parent's export
    * values when individual export is off.
    */
   void updateVisibility() {
      boolean nothingConfigurable = this.isNothingConfigurable();
      this.noSelectionPanel.setVisible(nothingConfigurable);
      this.elementPanel.setVisible(!nothingConfigurable);
   }

   private void buildTabs() {
      this.tabbedPaneModel.addTab(this.generalPanel, UIText.DE("Allgemein"));
      FormLayout fl = FormLayout.createEmbeddedDefault(this.settingsPanel);
      // The placeholder and the element panel share cell 0,0, and updateVisibility keeps only one
      // of them visible.
      fl.add(0, 0, this.noSelectionPanel, FormAlignment.BOTH_FILL);
      fl.add(0, 0, this.elementPanel, FormAlignment.BOTH_FILL);
      fl.addColumnToFillIfSpaceAvailable(0);
      fl.addRowToFillIfSpaceAvailable(0);
      this.tabbedPaneModel.addTab(this.settingsPanel, UIText.DE("Einstellungen f\u00fcr Elemente"));
      this.updateVisibility();
      LNTabbedPane tabbedPane = LNTabbedPane.createEmbedded(this.tabbedPaneModel, 1);
      FormLayout form = FormLayout.createDefault(this);
      form.add(0, 0, tabbedPane, FormAlignment.BOTH_FILL);
      form.addColumnToFillIfSpaceAvailable(0);
      form.addRowToFillIfSpaceAvailable(0);
   }

   /**
    * Returns false as soon as one element marked for export has a CubeElement or TableElement
    * anywhere in its tree iteration. For example, a selected element whose subtree contains a
    * TableElement yields false, and the element panel is shown. With no concept root, no matching
    * element, an empty map or a server error, the result is true.
    */
   private boolean isNothingConfigurable() {
      ConceptRootElement taxonomyConceptRootElement = TaxonomyUserActionUtil.getTaxonomyConceptRootElement(this.uiContext, (IdentifiableView)this.exportModel.get("parentCollection"));
      if (taxonomyConceptRootElement != null) {
         try {
            Map exportValues;
            // With individual export enabled, the selection comes from the model's own
            // exportValues map. Otherwise it is fetched from the server as the values read from
            // the parent for the node's object.
            if ((Boolean)this.exportModel.get("exportIndividual")) {
               exportValues = (Map)this.exportModel.get("exportValues");
            } else {
               // Task nodes are exported via the object of their taskable
               long objectId = this.dataNode instanceof TaskTreeDataNode
                  ? ((TaskTreeDataNode)this.dataNode).getTaskable().getObjectID()
                  : this.dataNode.getObjectID();
               exportValues = ((InstanceDocumentEditorServlet)ServletAccess.get(InstanceDocumentEditorServlet.class)).readExportValuesFromParent(objectId);
            }

            // Each entry maps an element UUID to its ExportValues. Entries not marked for export
            // are skipped without a taxonomy lookup.
            for(Map.Entry elementById : (Set<Map.Entry>)exportValues.entrySet()) {
               if (((ExportValues)elementById.getValue()).isExportElement()) {
                  // The search covers the tree iterator of the node found for that UUID, not only
                  // the node itself.
                  Iterator treeIterator = taxonomyConceptRootElement.findNode((UUID)elementById.getKey()).getTreeIterator();

                  while(treeIterator.hasNext()) {
                     AbstractDOMNode element = (AbstractDOMNode)treeIterator.next();
                     if (element instanceof CubeElement || element instanceof TableElement) {
                        return false;
                     }
                  }
               }
            }
         } catch (ServerAccessException e) {
            // After showing the error, control falls through to return true, so the placeholder
            // message is displayed.
            ServerAccessUIUtil.showErrorMessage(this.uiContext, e);
         }

         return true;
      } else {
         return true;
      }
   }
}
