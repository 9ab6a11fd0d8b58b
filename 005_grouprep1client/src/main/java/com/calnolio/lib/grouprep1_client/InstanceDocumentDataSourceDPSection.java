/*
 * Builds the detail section of a data source for report units. It holds a script import
 * configuration panel above a tab manager with a licensing tab and four content tabs. activate,
 * deactivate and usability changes are passed to both parts; deactivation runs in the reverse
 * order of activation. The selection tab stores whether the source serves all report units in
 * allInstanceDocuments and stores the chosen units in instanceDocumentList. Choosing all units
 * empties that list and hides its editor. The list editor accepts only tree nodes found by a
 * selection field built from the current root folder.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.widgets.InstanceDocumentSelectionField;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTabManager;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanelTitleComponent;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.client.misc.ChangeEventDetailPanelTitleComponent;
import com.calnolio.sarah.client.misc.DescriptionDPSectionTab;
import com.calnolio.sarah.client.misc.ValidationTab;
import com.calnolio.summa.client.sections.script.dpsections.LicensingTab;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstanceDocumentDataSourceDPSection extends NonScrollingDPSection {

    @Override
    public Class getDPSectionModelClass() {
        return InstanceDocumentDataSourceDPSectionModel.class;
    }

    private AbstractTaxonomyConfigurationGeneralPanel generalPanel;

    private DPSectionTabManager tabManager;

    @SuppressWarnings("unchecked")
    @Override
    public void initDPSection() {
        // Built from the workspace type, the object ID of the current explorer node and
        // keyTreeOID, all read once when the section is initialised.
        generalPanel = new ScriptImportConfigurationPanel(context,
                (TaxonomyWorkspaceType) getDPSectionModel().get("taxonomyWorkspaceType"),
                ((InstanceDocumentDataSourceDPSectionModel) getDPSectionModel()).getCurrentExplorerNode().getObjectID(),
                (Long) model.get("keyTreeOID"));
        tabManager = new DPSectionTabManager(new LicensingTab(), new DPSectionTab[] { new InstanceDocumentDataSourceScriptTab(),
                new InstanceDocumentSelectionTab(), new DescriptionDPSectionTab("descriptionMediaDocument", "name"), new ValidationTab() });
        // The tabs receive this section, and with it the section model, before their UI is built.
        tabManager.initDPSection(this);
        tabManager.initUI();
        // The panel is bound to the section model only after the tab manager exists.
        generalPanel.setPanelModel(getDPSectionModel());
        final VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(this);
        layout.addRow(generalPanel);
        // The tab area takes the remaining height below the general panel.
        layout.addFillableRow(tabManager.getUIComponent());
    }

    @Override
    public void activate() {
        // The general panel is activated before the tabs; deactivate undoes them in the opposite
        // order.
        generalPanel.activate();
        tabManager.activate();
    }

    @Override
    public DetailPanelTitleComponent[] getTitleComponents() {
        return new DetailPanelTitleComponent[] { new ChangeEventDetailPanelTitleComponent(context) };
    }

    @Override
    public void deactivate() {
        tabManager.deactivate();
        generalPanel.deactivate();
    }

    @Override
    public void setUsableComponents(boolean usable) {
        generalPanel.setUsable(usable);
        tabManager.setUsable(usable);
    }

    @Override
    public @Nullable HelpID getHelpID() {
        // E-balance workspaces get their own help topic; every other type uses the general one.
        if (getDPSectionModel().get("taxonomyWorkspaceType") == TaxonomyWorkspaceType.E_BALANCE) {
            return HelpID.create("InstanceDocumentDataSourceDPSectionEBalance");
        }
        return HelpID.create("InstanceDocumentDataSourceDPSection");
    }

    private static class InstanceDocumentSelectionTab extends DPSectionTab {

        private final LNRadioButton allDocumentsRadio = new LNRadioButton(UIText.DE("alle Berichtseinheiten"));
        private final LNRadioButton selectedDocumentsRadio =
                new LNRadioButton(UIText.DE("Berichtseinheiten individuell festlegen"));
        private final ListEditor documentListEditor = new ListEditor();
        private DPSectionModel sectionModel;

        private InstanceDocumentSelectionTab() {
            super(UIName.DE("Berichtseinheiten"));
        }

        @Override
        protected void initDPSection(DPSection section) {
            sectionModel = section.getDPSectionModel();
            // Both buttons write the same boolean key, one as true and one as false; grouping them
            // lets only one be selected.
            allDocumentsRadio.setModel(
                    new PanelRadioButtonModel(sectionModel, "allInstanceDocuments", true));
            selectedDocumentsRadio.setModel(
                    new PanelRadioButtonModel(sectionModel, "allInstanceDocuments", false));
            LNSwingUtilities.groupRadioButtons(allDocumentsRadio, selectedDocumentsRadio);
            documentListEditor.setModel(
                    new InstanceDocumentListEditorModel(sectionModel, "instanceDocumentList",
                            UIName.DE("Berichtseinheit")));
            // Runs on every change of allInstanceDocuments: first the editor's visibility follows
            // the new value.
            sectionModel.getPropertyChangeFacade().addPropertyChangeListener("allInstanceDocuments",
                    (PropertyChangeEvent evt) -> {
                        updateListVisibility();
                        // Switching to all units clears the stored list in place and fires a
                        // change so the editor shows it empty; with three units listed, choosing
                        // all leaves an empty, hidden list, and switching back shows the empty
                        // editor.
                        if ((boolean) sectionModel.get("allInstanceDocuments")) {
                            ((List) sectionModel.get("instanceDocumentList")).clear();
                            sectionModel.firePropertyChange("instanceDocumentList");
                        }
                    });
            // Sets the initial visibility from the model, since the listener only fires on later
            // changes.
            updateListVisibility();
        }

        @Override
        protected void activate() {
            // nothing to do
        }

        @Override
        protected void deactivate() {
            // nothing to do
        }

        @Override
        protected void initUI() {
            FormLayout layout = getContentPanelLayout();
            MultiLineLabel noteLabel = new MultiLineLabel(
                    UIText.DE("Diese Datenquelle kann von den folgenden Berichtseinheiten verwendet werden:"));
            layout.add(0, 0, noteLabel, FormAlignment.HORIZONTAL_FILL);
            layout.add(0, 1, allDocumentsRadio);
            layout.add(0, 2, selectedDocumentsRadio);
            // The list editor sits directly below the radio button that enables it.
            layout.add(0, 3, documentListEditor);
            layout.addColumnToFillIfSpaceAvailable(noteLabel);
            layout.setVerticalGapBefore(selectedDocumentsRadio, FormGap.MINOR_GAP);
            noteLabel.setFakePreferredSize(true, false);
        }

        private void updateListVisibility() {
            // The editor is hidden while all units are selected; the cast unboxes the value, so a
            // missing value throws NullPointerException.
            documentListEditor.setVisible(!(boolean) sectionModel.get("allInstanceDocuments"));
        }

        private static class InstanceDocumentListEditorModel extends SimplePanelModelListEditorModel<IdentifiableView> {

            /**
             * One format shared by every cell of the editor; its cell editor is the current
             * selection field.
             */
            private final LNCellFormat masterColumnFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            private InstanceDocumentSelectionField selectionField;

            private final static LNTableCellType instanceDocumentCellType = new LNTableCellType("instanceDocument");

            private InstanceDocumentListEditorModel(PanelModel panelModel, String key, @NotNull Data data) {
                super(panelModel, key, data, null, instanceDocumentCellType);
                // The selection field is bound to keyTreeOID and starts from the root folder
                // currently in the model.
                selectionField = new InstanceDocumentSelectionField((Long) panelModel.get("keyTreeOID"));
                selectionField.initSelectionField((IdentifiableView) panelModel.get("instanceDocumentRootFolder"));
                masterColumnFormat.setCellEditor(selectionField);

                // When the root folder changes, a new selection field replaces the old one and
                // becomes the cell editor, so later insert checks use the new folder.
                panelModel.getPropertyChangeFacade()
                        .addPropertyChangeListener("instanceDocumentRootFolder", new PropertyChangeListener() {
                            @Override
                            public void propertyChange(PropertyChangeEvent evt) {
                                selectionField = new InstanceDocumentSelectionField((Long) panelModel.get("keyTreeOID"));
                                selectionField
                                        .initSelectionField((IdentifiableView) panelModel.get("instanceDocumentRootFolder"));
                                masterColumnFormat.setCellEditor(selectionField);
                            }
                        });
            }

            @Override
            public LNCellFormat getCellFormat(int row, int column) {
                // Every cell gets the same format, whatever its row or column.
                return masterColumnFormat;
            }

            @Override
            public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
                return masterColumnFormat;
            }

            @Override
            public boolean isMasterColumnValueInsertable(Object value) {
                // A value is accepted only if the superclass allows it, it is a TreeDataNode, and
                // the current selection field contains its object ID; a node outside the root
                // folder's documents is rejected.
                return super.isMasterColumnValueInsertable(value)
                        && value instanceof TreeDataNode
                        && selectionField.containsInstanceDocument(((TreeDataNode) value).getObjectID());
            }
        }
    }
}
