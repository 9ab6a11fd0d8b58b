/*
 * Shows the export elements in a tree on the left and, on the right, a settings form for the
 * element focused in that tree. The tree holds each table and cube whose "exportValues" entry in
 * the panel model is marked for export, and cubes also carry their dimensions. Each time the
 * selection changes, the form is rebuilt with new fields, and listeners are attached that write
 * edits back into that element's ExportValues and fire "exportValues". While the panel is active,
 * that event and "exportDetailOutlines" rebuild the tree and try to restore the focused node. init
 * must run before activate, and deactivate removes the listeners that activate added.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_shared.container.DetailOutlineExportOption;
import com.calnolio.lib.grouprep1_shared.container.DimensionPresentationOption;
import com.calnolio.lib.grouprep1_shared.container.ExportValues;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.print.PDFPrintProperties;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * PDF element export settings panel
 */
class PdfElementExportPanel extends LeftRightSplitPane implements Usable.Callback {
    /**
     * Hint label that is shown when no element is selected
     */
    private static final LNLabel hintLabel = LNLabel.createCaption(UIText.DE("Bitte wählen Sie ein Element."));

    /**
     * Set by init and used with the "parentCollection" model value to look up the taxonomy root on
     * each tree rebuild.
     */
    private UIContext uiContext;

    /**
     * Panel model
     */
    private PanelModel panelModel;

    /**
     * Right-hand side, whose content showPanel replaces; because this panel is its usable
     * callback, shouldSetUsable decides for its fields.
     */
    private final FormPanel settingsPanel = new FormPanel(UIText.DE("Einstellungen"), true);

    /**
     * Tree table containing the elements to export
     */
    private final LNTreeTable treeTable = new LNTreeTable();

    /**
     * The dimension editor for the element currently shown
     */
    private ListEditor dimensionEditor;

    /**
     * Number of columns before a table break
     */
    private FormattedNumberField columnCountField;

    /**
     * Replaced by buildColumnCountPanel on every node panel build; its visibility is set there
     * first and then overridden in updateControls.
     */
    private InnerFormPanel columnCountPanel = new InnerFormPanel();

    /**
     * Created only by buildDetailOutlinePanel, so it is set only after a cube with dimensions has
     * been shown, and it may still hold that element's field afterwards.
     */
    private ListSelectionField detailOutlineField;

    /**
     * Recreated by every addPageFormatField call, so it always refers to the field of the form
     * built most recently.
     */
    private ListSelectionField pageFormatField;

    /**
     * Only the completed change matters; the form is rebuilt from whatever cell is focused
     * afterwards.
     */
    private final LNTreeTableSelectionListener treeSelectionListener = new LNTreeTableSelectionListener() {
        @Override
        public void selectionWillChange(LNTreeTableSelectionEvent event) {
        }

        @Override
        public void selectionChanged(LNTreeTableSelectionEvent event) {
            onSelectionChanged();
        }
    };

    /**
     * Registered in activate for both "exportValues" and "exportDetailOutlines", so the listeners
     * in addValueListeners also trigger a tree rebuild.
     */
    private final PropertyChangeListener propertyListener = event -> refreshTree();

    /**
     * Creates a new export settings panel
     */
    PdfElementExportPanel() {
        // The fill settings let the single cell at (0, 0) take all the space of the settings
        // panel.
        super();
        settingsPanel.setUsableCallback(this);
        settingsPanel.addColToFillIfSpaceAvailable(0);
        settingsPanel.addRowToFillIfSpaceAvailable(0);
    }

    @Override
    public void init(UIContext uiContext, PanelModel panelModel) {
        this.uiContext = uiContext;
        this.panelModel = panelModel;

        // The root is a placeholder node with no element, so hiding it lists the sheets as
        // top-level rows.
        treeTable.setRootVisible(false);
        treeTable.setFormatModel(new NodeFormatModel());
        ConceptRootElement taxonomyRoot = TaxonomyUserActionUtil.getTaxonomyConceptRootElement(uiContext, panelModel.get("parentCollection"));
        // Unlike activate and refreshTree, init asserts a root. With assertions off, a missing
        // root yields an empty tree.
        assert taxonomyRoot != null;
        treeTable.setModel(new TreeDataNodeViewModel(taxonomyRoot != null
                ? buildElementTree(panelModel, taxonomyRoot)
                : new ExportTreeNode(null, Collections.emptyList())));
        // Expanding everything makes the dimension children of cube nodes visible at once.
        treeTable.expandAll();
        treeTable.getSelectionModel().addSelectionListener(treeSelectionListener);

        FormPanel panel = new FormPanel(UIText.DE("Elemente"), true);
        panel.add(0, 0, treeTable, FormAlignment.BOTH_FILL);
        panel.addColToFillIfSpaceAvailable(0);
        panel.addRowToFillIfSpaceAvailable(0);

        // Placeholder until a node is focused; onSelectionChanged swaps it in again when nothing
        // is focused.
        settingsPanel.add(0, 0, hintLabel, FormAlignment.CENTER);

        this.setLeftComponent(panel);
        this.setRightComponent(settingsPanel);
    }

    /**
     * Listeners are added before refreshTree, and the tree root is then set again on the model
     * that refreshTree installed, so the tree is built twice here when a root exists.
     */
    @Override
    public void activate() {
        panelModel.getPropertyChangeFacade().addPropertyChangeListener("exportValues", propertyListener);
        panelModel.getPropertyChangeFacade().addPropertyChangeListener("exportDetailOutlines", propertyListener);

        refreshTree();

        ConceptRootElement taxonomyRoot = TaxonomyUserActionUtil.getTaxonomyConceptRootElement(uiContext, panelModel.get("parentCollection"));
        if (taxonomyRoot != null) {
            ((TreeDataNodeViewModel) treeTable.getModel()).setModelRoot(buildElementTree(panelModel, taxonomyRoot));
        }
    }

    /**
     * Removes the same listener under the same two keys that activate registered it for.
     */
    @Override
    public void deactivate() {
        panelModel.getPropertyChangeFacade().removePropertyChangeListener("exportValues", propertyListener);
        panelModel.getPropertyChangeFacade().removePropertyChangeListener("exportDetailOutlines", propertyListener);
    }

    /**
     * The four per-element controls stay usable only when usability is requested and
     * "exportIndividual" is true. For example, newUsable true with exportIndividual false gives
     * false. Any other component simply follows the requested state.
     */
    @Override
    public boolean shouldSetUsable(Usable usable, boolean newUsable) {
        if (usable.equals(dimensionEditor) || usable.equals(columnCountField) || usable.equals(detailOutlineField) || usable.equals(pageFormatField)) {
            return newUsable && (boolean) panelModel.get("exportIndividual");
        }
        return true;
    }

    @Override
    public void setUsable(boolean newUsable, boolean changedParents) {
        // The dimension editor and the detail outline field are created in the same
        // cube-with-dimensions branch, so the editor check stands in for the field check.
        if (dimensionEditor != null) {
            detailOutlineField.setUsable(newUsable && changedParents);
        }
        if (columnCountField != null) {
            columnCountField.setUsable(newUsable);
        }
        if (treeTable != null) {
            treeTable.setUsable(newUsable);
        }
    }

    /**
     * Updates the usability of all fields within the settings panel.
     */
    void updateUsability() {
        // Walks the settings panel with this panel as callback, so each field passes through
        // shouldSetUsable.
        LNSwingUtilities.updateUsability(settingsPanel, this, settingsPanel.isUsable());
    }

    /**
     * The focused node is captured before the model is replaced, because the new model drops the
     * old selection. It is reselected only if the rebuilt tree yields a path for that node.
     */
    private void refreshTree() {
        LNTreeTableCell cell = treeTable.getSelectionModel().getSelection().getFocusedCell();
        Object node = cell == null ? null : cell.getNode();
        ConceptRootElement taxonomyRoot = TaxonomyUserActionUtil.getTaxonomyConceptRootElement(uiContext, panelModel.get("parentCollection"));
        if (taxonomyRoot != null) {
            treeTable.setModel(new TreeDataNodeViewModel(buildElementTree(panelModel, taxonomyRoot)));
            treeTable.expandAll();
            if (node != null) {
                TreePath tp = treeTable.getTreePath(node);
                if (tp != null) {
                    LNTreeTableSelection selection = new LNTreeTableSelection(tp, 0);
                    treeTable.getSelectionModel().setSelection(selection, true, true);
                }
            }
        }
    }

    /**
     * Builds a tree that contains a node for each element marked for export; cube nodes carry
     * their dimensions.
     */
    private ExportTreeNode buildElementTree(PanelModel pModel, @NotNull ConceptRootElement taxonomyRoot) {
        // Root with no element; every exportable sheet is added beneath it as a direct child.
        ExportTreeNode tree = new ExportTreeNode(null, Collections.emptyList());

        Map<UUID, ExportValues> eValues = pModel.getValue("exportValues");

        // find exportable element UUIDs
        List<UUID> uuids = new ArrayList<>();
        // Keeps only entries whose isExportElement is true; the map's iteration order decides the
        // order of the UUIDs passed to findNodes.
        for (Map.Entry<UUID, ExportValues> entry : eValues.entrySet()) {
            if (entry.getValue().isExportElement()) {
                uuids.add(entry.getKey());
            }
        }

        // retrieve elements from their UUIDs
        List<AbstractDOMNode> elements = taxonomyRoot.findNodes(uuids);

        for (AbstractDOMNode element : elements) {
            ExportTreeNode sheet = null;
            // Tables get no dimension children and cubes get their dimension list; any other
            // element type found is dropped from the tree.
            if (element instanceof TableElement) {
                sheet = new ExportTreeNode(element, Collections.emptyList());
            } else if (element instanceof CubeElement) {
                sheet = new ExportTreeNode(element, ((CubeElement) element).getDimensionList());
            }
            if (sheet != null) {
                sheet.setSymbol(element.getSymbol());
                tree.addChild(sheet);
            }
        }

        return tree;
    }

    /**
     * Reads the node from the last component of the focused cell's tree path; with no selection or
     * no focused cell, the hint is shown instead.
     */
    private void onSelectionChanged() {
        LNTreeTableSelection selection = treeTable.getSelectionModel().getSelection();
        ExportTreeNode node = null;
        if (selection != null && selection.getFocusedCell() != null) {
            node = (ExportTreeNode) selection.getFocusedCell().getTreePath().getLastPathComponent();
        }
        if (node == null) {
            showPanel(UIText.DE("Einstellungen"), hintLabel, FormAlignment.CENTER);
        } else {
            // buildNodePanel creates new fields, so the listeners must be attached after it.
            // updateControls runs last because showPanel's usability pass would otherwise
            // overwrite its settings.
            InnerFormPanel nodePanel = buildNodePanel(node);
            addValueListeners(node);
            showPanel(UIText.textDE("Einstellungen für Element '%1'").param("%1", node.toData()).build(), nodePanel, FormAlignment.BOTH_FILL);
            updateControls(node);
        }
    }

    /**
     * exportIndividual combines the settings panel's own usability with the model flag, so a
     * disabled panel keeps every control disabled.
     */
    private void updateControls(ExportTreeNode node) {
        final boolean exportIndividual = settingsPanel.isUsable() && (boolean) panelModel.get("exportIndividual");
        if (node.hasDetailOutlineOption()) {
            detailOutlineField.setUsable(exportIndividual);
        }
        pageFormatField.setUsable(exportIndividual);
        boolean hasColumnDimensions = false;
        // Assumes an ExportValues entry exists for the node's UUID, which holds for every node
        // built by buildElementTree.
        ExportValues vals = ((Map<UUID, ExportValues>) panelModel.getValue("exportValues")).get(node.getUUID());
        for (DimensionPresentationOption option : vals.getDimensions().values()) {
            if (option == DimensionPresentationOption.COLUMN) {
                hasColumnDimensions = true;
                break;
            }
        }
        // Shows the column count for tables and elements without a detail outline option, or when
        // any dimension is set to COLUMN. For example, dimensions {A: ROW, B: COLUMN} make it
        // visible, while {A: ROW} on a cube with the option hide it.
        columnCountPanel.setVisible(hasColumnDimensions || !node.hasDetailOutlineOption());
        columnCountField.setUsable(exportIndividual);
        treeTable.setUsable(exportIndividual);
    }

    private void addValueListeners(ExportTreeNode node) {
        // Each listener changes the shared ExportValues object in place, puts the map back and
        // fires "exportValues", which rebuilds the tree while the panel is active. The listener
        // then asks for focus on its field again.
        columnCountField.addPropertyChangeListener("value", event -> {
            Map<UUID, ExportValues> eVals = panelModel.getValue("exportValues");
            ExportValues exportValues = eVals.get(node.getUUID());
            // The field only accepts 0 to 10, so the stored count stays in that range.
            exportValues.setColumnCount(((FormattedNumber) event.getNewValue()).intValue());
            panelModel.set("exportValues", eVals);
            panelModel.firePropertyChange("exportValues");
            columnCountField.requestFocus();
        });
        pageFormatField.addItemListener(event -> {
            Map<UUID, ExportValues> eVals = panelModel.get("exportValues");
            ExportValues exportValues = eVals.get(node.getUUID());
            exportValues.setElementPageFormat((PDFPrintProperties) event.getItem());
            panelModel.set("exportValues", eVals);
            panelModel.firePropertyChange("exportValues");
            pageFormatField.requestFocus();
        });
        if (node.hasDetailOutlineOption()) {
            detailOutlineField.addItemListener(event -> {
                Map<UUID, ExportValues> eVals = panelModel.getValue("exportValues");
                ExportValues exportValues = eVals.get(node.getUUID());
                exportValues.setDetailOutlineExportOption((DetailOutlineExportOption) event.getItem());
                panelModel.set("exportValues", eVals);
                panelModel.firePropertyChange("exportValues");
                detailOutlineField.requestFocus();
            });
        }
    }

    /**
     * Row layout depends on the node. Tables get the column count at row 0 and the format at row
     * 1. A cube without dimensions gets only the format at row 0. A cube with dimensions gets the
     * headline, dimension editor, column count, detail outlines and format in rows 0 to 4.
     */
    private InnerFormPanel buildNodePanel(ExportTreeNode node) {
        InnerFormPanel innerPanel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(innerPanel);
        Map<UUID, ExportValues> eVals = panelModel.getValue("exportValues");
        ExportValues values = eVals.get(node.getUUID());

        // Built for every node so that columnCountField exists even when the panel is not added,
        // because updateControls and addValueListeners use it unconditionally.
        buildColumnCountPanel(values);

        if (node.isTable()) {
            layout.add(0, 0, columnCountPanel);
            addPageFormatField(0, 1, layout, values);
        } else {
            if (node.getDimensionElements().isEmpty()) {
                addPageFormatField(0, 0, layout, values);
            } else {
                layout.add(0, 0, LNLabel.createInnerHeadline(UIText.DE("Dimensionen")));
                DimensionElement dim = null;
                // The dimension moved in the previous editor is taken before that editor is
                // replaced, so the new editor can select it again at its new index.
                if (dimensionEditor != null) {
                    dim = ((DimensionPresentationEditorModel)dimensionEditor.getListEditorModel()).getMovedDimensionElement();
                }
                DimensionPresentationEditorModel dModel = new DimensionPresentationEditorModel(node, panelModel);
                dimensionEditor = new ListEditor(dModel);
                dimensionEditor.setSelection(dModel.getList().indexOf(dim));
                dimensionEditor.setAddAndRemoveAvailable(false);
                layout.add(0, 1, dimensionEditor);
                layout.add(0, 2, columnCountPanel, FormAlignment.WEST);

                InnerFormPanel detailOutlinePanel = buildDetailOutlinePanel(values);
                layout.add(0, 3, detailOutlinePanel, FormLayout.HORIZONTAL_FILL);
                layout.addColumnToFillIfSpaceAvailable(detailOutlinePanel);

                addPageFormatField(0, 4, layout, values);
            }
        }

        return innerPanel;
    }

    private void addPageFormatField(int col, int row, FormLayout layout, ExportValues values) {
        InnerFormPanel formatPanel = new InnerFormPanel();
        FormLayout formatLayout = FormLayout.createEmbeddedDefault(formatPanel);
        // Fixed choices: the default format plus blank A4 and A3 in portrait and landscape; the
        // element's stored format is preselected.
        DefaultLNComboBoxModel formatModel = new DefaultLNComboBoxModel(
                List.of(PDFPrintProperties.DEFAULT,
                        PDFPrintProperties.LN_BLANK_A4_PORTRAIT, PDFPrintProperties.LN_BLANK_A4_LANDSCAPE,
                        PDFPrintProperties.LN_BLANK_A3_PORTRAIT, PDFPrintProperties.LN_BLANK_A3_LANDSCAPE)
                );
        formatModel.setSelectedItem(values.getElementPageFormat());
        pageFormatField = new ListSelectionField(formatModel);
        formatLayout.add(0, 0, LNLabel.createInnerHeadline(UIText.DE("Ausgabeformat:")), FormAlignment.WEST);
        formatLayout.add(1, 0, pageFormatField, FormAlignment.WEST);
        layout.add(col, row, formatPanel);
    }

    private InnerFormPanel buildDetailOutlinePanel(ExportValues values) {
        InnerFormPanel detailOutlinePanel = new InnerFormPanel();
        FormLayout detailOutlineLayout = FormLayout.createEmbeddedDefault(detailOutlinePanel);
        // The current option is preselected from the element's stored ExportValues before the
        // field is created.
        DefaultLNComboBoxModel options = new DefaultLNComboBoxModel(DetailOutlineExportOption.getDisplayValues());
        options.setSelectedItem(values.getDetailOutlineExportOption());
        detailOutlineField = new ListSelectionField(options);
        detailOutlineLayout.add(0, 0, LNLabel.createInnerHeadline(UIText.DE("Detailaufrisse")));
        detailOutlineLayout.add(0, 1, detailOutlineField, FormAlignment.HORIZONTAL_FILL);
        detailOutlineLayout.addColumnToFillIfSpaceAvailable(0);

        boolean exportDetailOutlines = panelModel.getValue("exportDetailOutlines");
        boolean hasRowDimensions = false;
        for (DimensionPresentationOption option : values.getDimensions().values()) {
            if (option == DimensionPresentationOption.ROW) {
                hasRowDimensions = true;
                break;
            }
        }
        // Shown only when detail outlines are exported overall and at least one dimension is
        // presented as ROW; for example, all dimensions set to COLUMN hide it even with the flag
        // on.
        detailOutlinePanel.setVisible(exportDetailOutlines && hasRowDimensions);
        return detailOutlinePanel;
    }

    private void buildColumnCountPanel(ExportValues values) {
        columnCountPanel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(columnCountPanel);
        layout.add(0, 0, LNLabel.createCaption(UIText.DE("Spalten vor Tabellenumbruch:")), FormAlignment.HORIZONTAL_FILL);
        // The field starts at 0 and is limited to the range 0 to 10.
        columnCountField = new FormattedNumberField(FormattedNumberField.WIDTH_SMALL_NUMBER_FIELD,
                new FormattedNumber(0L, 0, false), 0., 10.);
        int colCount = values.getColumnCount();
        // A stored count of 0 keeps the default value and hides the panel; a count of 4 shows 4
        // and makes it visible, though updateControls can still override the visibility.
        if (colCount != 0) {
            columnCountField.setValue(new FormattedNumber(colCount, 0, false));
        }
        layout.add(1, 0, columnCountField, FormAlignment.WEST);
        columnCountPanel.setVisible(colCount != 0);
    }

    private void showPanel(@NotNull UIText title, Component c, FormAlignment align) {
        // Clears the previous content first, because each element is always placed in the single
        // cell at (0, 0).
        settingsPanel.removeAll();
        settingsPanel.setTitle(title);
        settingsPanel.add(0, 0, c, align);
        // Revalidation lays out the new content, and the usability pass then applies
        // shouldSetUsable to the new fields.
        revalidate();
        updateUsability();
    }
}
