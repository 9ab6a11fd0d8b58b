/*
 * Shows one category of an assignment table as a sortable sheet of source entries, with optional
 * target and partner columns, and lets the user show, clear, delete, copy, cut and paste
 * assignments. rebuildSheet reads the CategoryContainer from the model's
 * "assignmentTableContainer" property, sorts it with the shared comparator and fills rows whose
 * user objects are the AssignmentEntry instances. The control model and the actions map selected
 * cells back to entries through those row user objects. Edits go into the container, then
 * notifyAssignmentsChanged fires model properties, which the listener registered in activate turns
 * into a rebuild until deactivate removes it. Clipboard actions carry the entries, the Data and
 * the selected column types, and paste checks these against the current data and selection.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable;

import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.lib.grouprep1_client.assignmentTable.provider.PartnerDimensionProvider;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.clipboard.ClipboardContent;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.sheet.Cell;
import com.calnolio.lisa.widgets.sheet.CellFormula;
import com.calnolio.lisa.widgets.sheet.Column;
import com.calnolio.lisa.widgets.sheet.ColumnLabels;
import com.calnolio.lisa.widgets.sheet.ColumnWidthController;
import com.calnolio.lisa.widgets.sheet.LabelCell;
import com.calnolio.lisa.widgets.sheet.Row;
import com.calnolio.lisa.widgets.sheet.RowLabels;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableContext;
import com.calnolio.lisa.widgets.table.LNTableControlModel;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.LNTableUserInteractionEvent;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.CategoryContainer;
import com.calnolio.summa.shared.container.assignmentTable.FieldAssignment;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link DPSectionTab} for an assignment table and a certain category:
 * "Assignments of entries of the instance data to category ... of this dimension"
 * Also supports partner / taxonomy field assignment.
 */
public class CategoryDPSectionTab extends DPSectionTab {

    /**
     * UI context handed to every ClientUserAction this tab creates.
     */
    private final UIContext uiContext;

    /**
     * The identifier for the dimension type.
     */
    private final String dimensionTypeName;

    /**
     * The data this dimension shall be mapped to.
     */
    @NotNull
    private final Data data;

    /**
     * The name of the category of this dimension.
     */
    private final String categoryName;

    /**
     * Supplies the assignment table container under the "assignmentTableContainer" key, the
     * dimension manager and the property change facade; every edit is announced by firing
     * properties on it.
     */
    private AssignmentTableDPSectionModel model;

    /**
     * Chooses the layout: true shows source and target (plus partner for taxonomy fields), false
     * shows only unassigned sources. Set by updateReport and reused by rebuilds from the listener
     * and header clicks, and by ensureDefaultSelection to pick column 1 instead of 0.
     */
    private boolean includeTargets = false;

    /**
     * Row user objects are AssignmentEntry instances and column user objects are ColumnDefinition
     * instances; the placeholder row for an empty category has a null user object.
     */
    private final Sheet sheet = new Sheet();

    /**
     * Its selection model is where every selection read in this class comes from.
     */
    private final SheetTable sheetTable = new SheetTable(sheet);

    /**
     * Receives entries to display their targets, both from ShowTargetAction and from single clicks
     * on column 1 in read-only mode.
     */
    private final TargetPanel targetPanel;

    /**
     * One comparator shared by all rebuilds, so the chosen sort column and direction persist when
     * the sheet is cleared and refilled.
     */
    private final AssignmentEntryComparator sortComparator = new AssignmentEntryComparator();

    /**
     * Layout with targets: source becomes column 0 and target column 1; the partner column is
     * appended separately as column 2.
     */
    private final List<ColumnDefinition> fullColumnDefinitions = new ArrayList<ColumnDefinition>();

    /**
     * Layout without targets, holding only the source column.
     */
    private final List<ColumnDefinition> sourceOnlyColumnDefinitions = new ArrayList<ColumnDefinition>();

    /**
     * Created on the first addPartnerColumn and reused afterwards, so its header sort symbol
     * survives rebuilds.
     */
    private PartnerColumnDefinition partnerColumnDefinition;

    /**
     * Built once by createPartnerCellFormat, so all partner cells share one format and one tree
     * selection editor.
     */
    private LNCellFormat partnerCellFormat;

    /**
     * The table control model controls the actions in the internal sheet table.
     */
    private final LNTableControlModel controlModel = new LNTableControlModel() {

        @Override
        public boolean isSingleClickInteractable(int row, int column) {
            // Header clicks (row -1) always interact, which is what makes sorting work; body cells
            // interact on single click only in column 1 and only when the tab is not usable, so in
            // editable mode a click on a target does nothing special.
            return (row == -1) || ((row >= 0) && (column == 1) && (!CategoryDPSectionTab.this.isUsable()));
        }

        @SuppressWarnings("unchecked")
        public UserActionList getUserActionList(LNTableContext context) {
            // Maps the selected column range to clipboard column types; a selection spanning
            // columns 0 to 1 yields [SOURCE_COLUMN, TARGET_COLUMN].
            List<AssignmentClipboardContent.ClipboardColumnType> columnSelectionTypes = AssignmentClipboardContent.columnTypesBetween(
                    context.getSelection().getFirstSelectedColumn(), context.getSelection()
                            .getLastSelectedColumn());

            // Entries of the selected rows, one per row; empty when only the placeholder row or
            // header cells are selected.
            List<AssignmentEntry> assignmentEntryList = getSelectedAssignments();
            // Editing actions appear only when the context is usable and at least one real entry
            // is selected; otherwise the menu holds just a copy action.
            if (context.isUsable() && !assignmentEntryList.isEmpty()) {
                UserActionList actionList = new UserActionList();
                actionList.add(new ShowTargetAction());
                actionList.add(new ClearAssignmentAction());
                actionList.add(new DeleteRowsAction());

                actionList.addSeparator();

                // True when the selection does not include column 0. Selecting columns 1 to 2
                // gives [TARGET_COLUMN, PARTNER_COLUMN] and true, so cut and paste may be offered;
                // selecting 0 to 1 gives false and only copy remains.
                boolean containsOnlySourceColumn = !columnSelectionTypes.contains(AssignmentClipboardContent.ClipboardColumnType.SOURCE_COLUMN);
                if (containsOnlySourceColumn) {
                    actionList.add(new CutAction(assignmentEntryList, columnSelectionTypes));
                }

                actionList.add(new CopyAction(assignmentEntryList, columnSelectionTypes));

                // Paste is listed only when the clipboard holds assignment content at all; whether
                // it is enabled is decided in createPasteAction.
                if (containsOnlySourceColumn && AssignmentClipboardContent.fromClipboard() != null) {
                    actionList.add(createPasteAction(columnSelectionTypes));
                }

                return actionList;
            } else {
                // Fallback for read-only or empty selections: copy is still offered, even with an
                // empty entry list.
                UserActionList actionList = new UserActionList();
                actionList.add(new CopyAction(assignmentEntryList, columnSelectionTypes));
                return actionList;
            }

        }

        // The paste action is enabled only when the clipboard content belongs to the same data and
        // carries every requested column type.
        private PasteAction createPasteAction(List<AssignmentClipboardContent.ClipboardColumnType> columnSelectionTypes) {
            PasteAction pasteAction = new PasteAction(getSelectedAssignments(), columnSelectionTypes);
            pasteAction.setEnabled(AssignmentClipboardContent.isClipboardContentSuitable(data, columnSelectionTypes));
            return pasteAction;
        }

        @SuppressWarnings("unchecked")
        public void userInteracted(LNTableUserInteractionEvent event) {
            // Column of the clicked cell; -1 is the row label column.
            int column = event.getTableContext().getInteractedCell().getColumn();
            // A header click on a real column sorts by that column; the column's user object is
            // the ColumnDefinition set during rebuildSheet.
            if (event.getTableContext().getInteractedCell().isLabel() && column >= 0) {
                ColumnDefinition activeDefinition = (ColumnDefinition)sheet.getColumn(column).getUserObject();

                // set this now as the active comparator and resort
                sortComparator.setAssignmentColumn(activeDefinition);
                // setAssignmentColumn has already switched column or flipped direction and set the
                // header symbol, so the container is re-sorted with the new order.
                sortAssignments();

                // Rebuilding is needed so header cells pick up the new sort symbol and rows are
                // laid out in the new order.
                rebuildSheet(includeTargets);

                // Consumed so the table does not treat the header click further.
                event.consume();
            } else if (column == 1 && !CategoryDPSectionTab.this.isUsable()) {
                // clicked in target part in read-only mode: show target in target panel
                AssignmentEntry entry = (AssignmentEntry)sheet.getRow(event.getTableContext().getInteractedCell()
                        .getRow()).getUserObject();
                // The placeholder row has no entry and unassigned entries have no target, so there
                // is nothing to show.
                if (entry == null || entry.getTarget() == null) {
                    return;
                }
                // Same effect as ShowTargetAction, reachable by a single click in read-only mode.
                targetPanel.selectEntry(entry);
            }
        }
    };

    /**
     * Listener for changes in the assignment table for views to depend on.
     */
    private final PropertyChangeListener assignmentListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Skips rebuilding while the container property is null, because rebuildSheet casts
            // and dereferences it.
            if (model.get("assignmentTableContainer") != null) {
                // Keeps the current layout mode and also ensures a default selection after the
                // rebuild.
                updateReport(includeTargets);
            }
        }

    };

    /**
     * The model must already hold an assignment table container, since the constructor calls
     * rebuildSheet, which dereferences it.
     */
    public CategoryDPSectionTab(UIContext aUIContext, AssignmentTableDPSectionModel model, String dimensionTypeName,
                                @NotNull Data data, String categoryName, TargetPanel targetPanel) {
        super(true, Text.NIL);
        setBorder(BorderFactory.createEmptyBorder());

        setFadingEnabled(false);

        this.categoryName = categoryName;
        this.model = model;
        this.uiContext = aUIContext;
        this.dimensionTypeName = dimensionTypeName;
        this.data = data;
        this.targetPanel = targetPanel;

        // Each layout gets its own SourceColumnDefinition; the header symbol is stored per
        // instance, while the comparator compares column definitions by class.
        fullColumnDefinitions.add(new SourceColumnDefinition());
        fullColumnDefinitions.add(new TargetColumnDefinition());
        sourceOnlyColumnDefinitions.add(new SourceColumnDefinition());

        // set our ColumnWidthController for automatic column widths
        sheet.setColumnWidthController(new ColumnWidths());
        // Routes header clicks, read-only target clicks and context menus through controlModel.
        sheetTable.getTable().setControlModel(controlModel);
        sheetTable.getTable().setAddCPMenuItems(false);

        // Initial build uses the source-only layout, since includeTargets starts as false.
        rebuildSheet(includeTargets);
    }

    /**
     * Switches the layout mode, rebuilds, then makes sure a cell is focused.
     */
    public void updateReport(boolean includeTargets) {
        this.includeTargets = includeTargets;
        rebuildSheet(includeTargets);

        ensureDefaultSelection();
    }

    @Override
    protected void initDPSection(DPSection detailPanel) {
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void activate() {
        // Any of these three properties triggers a rebuild through assignmentListener;
        // registration lasts until deactivate.
        model.getPropertyChangeFacade().addPropertyChangeListener("assignmentTableChanged",
                                                                  assignmentListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("assignmentTableContainer",
                                                                  assignmentListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("targetPanelActionChanged",
                                                                  assignmentListener);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void deactivate() {
        // Mirrors activate so an inactive tab no longer rebuilds on model changes.
        model.getPropertyChangeFacade().removePropertyChangeListener("assignmentTableChanged",
                                                                     assignmentListener);
        model.getPropertyChangeFacade().removePropertyChangeListener("assignmentTableContainer",
                                                                     assignmentListener);
        model.getPropertyChangeFacade().removePropertyChangeListener("targetPanelActionChanged",
                                                                     assignmentListener);
    }

    @Override
    protected void initUI() {
        // The sheet table is the only component and fills the form cell in both directions.
        FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
        formLayout.add(0, 0, sheetTable, FormAlignment.BOTH_FILL);

        formLayout.addRowToFillIfSpaceAvailable(0);
        formLayout.addColumnToFillIfSpaceAvailable(0);
    }

    /**
     * Fetches the current selection from the {@link #sheetTable} and returns a list of {@link AssignmentEntry objects}
     * corresponding to the selected cells.
     * 
     * @return The list of assignment entry objects that correspond to the selected cells.
     */
    List<AssignmentEntry> getSelectedAssignments() {
        // Collects entries in the order the selection iterator yields cells.
        List<AssignmentEntry> result = new ArrayList<AssignmentEntry>();
        LNTableSelection.CellIterator selectedCells = sheetTable.getSelectionModel().getSelection()
                .selectedCellIterator(sheetTable.getTable());

        // The iterator yields one item per selected cell, so a row with several selected cells
        // would otherwise be added more than once; selecting rows 2 to 3 across columns 0 to 1
        // gives four cells but two entries.
        Set<Integer> usedRows = new HashSet<Integer>();
        while (selectedCells.hasNext()) {
            int currentRow = selectedCells.next().getRow();
            // only return rows, of course, ignore column selections
            if (currentRow < 0) {
                // Header cells have row -1 and carry no entry.
                continue;
            }
            AssignmentEntry assignmentEntry = (AssignmentEntry)sheet.getRow(currentRow).getUserObject();
            // Null user objects come from the placeholder row of an empty category.
            if (assignmentEntry != null && !usedRows.contains(currentRow)) {
                result.add(assignmentEntry);
                usedRows.add(currentRow);
            }
        }
        return result;
    }

    /**
     * Lets other components observe selection changes of the sheet table; a listener added here
     * must be removed through removeSheetSelectionListener.
     */
    void addSheetSelectionListener(LNTableSelectionListener listener) {
        sheetTable.getSelectionModel().addSelectionListener(listener);
    }

    void removeSheetSelectionListener(LNTableSelectionListener listener) {
        sheetTable.getSelectionModel().removeSelectionListener(listener);
    }

    /**
     * @return the name of the category assigned to this tab.
     */
    String getCategoryName() {
        return categoryName;
    }

    /**
     * Selects the first cell if there is no focused cell and the sheet has rows.
     */
    void ensureDefaultSelection() {
        // Acts only when nothing is focused and at least one row exists; focus lands on the target
        // column (1) in the full layout, else on the source column (0).
        if (sheetTable.getSelectionModel().getSelection().getFocusedCell() == null
                && sheetTable.getSheet().getRowCount() > 0) {
            sheetTable.getSelectionModel().setSelection(new LNTableSelection(0, includeTargets ? 1 : 0), true, true);
        }
    }

    private boolean isTaxonomyFieldDimension() {
        // True only when the model's partner button flag is set and this tab's dimension type is
        // TAXONOMY_FIELD; the model value is unboxed, so the key must hold a Boolean.
        return (Boolean)model.get(AssignmentTableDPSectionModel.partnerButtonKey)
                && Util.equals(DimensionType.TAXONOMY_FIELD.name(), dimensionTypeName);
    }

    /**
     * Updates the content in the internal {@link #sheetTable} after update(s) to the underlying assignment table
     * container.
     * 
     * @param withTargets Should the columns with the targets be shown in the sheet. If true, the full sheet layout will
     *            be chosen, else the layout for unassigned elements will be chosen.
     */
    private void rebuildSheet(boolean withTargets) {
        // maintain the active sorting of the columns and remember current selection!
        sortAssignments();
        // The selection is captured before the sheet is cleared and restored at the end, so the
        // user keeps the same cell position across rebuilds caused by edits.
        LNTableSelection oldSelection = sheetTable.getSelectionModel().getSelection();

        // Every rebuild starts from an empty sheet: labels, columns and rows are all recreated.
        sheet.clear();

        ColumnLabels columnLabels = sheet.addColumnLabels();
        columnLabels.setFormat(LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT);

        // Column indices follow list order, so the source column is always 0 and the target
        // column, when present, is 1.
        for (ColumnDefinition definition : withTargets ? fullColumnDefinitions : sourceOnlyColumnDefinitions) {
            Column column2 = sheet.addColumn();
            column2.setUserObject(definition);
            definition.updateLabelCell(columnLabels.getLabelCell(column2.getColumnIndex()));
        }

        // The partner column exists only in the full layout of a taxonomy field dimension and is
        // appended as index 2, the index ColumnWidths and columnTypeForIndex expect for it.
        if (isTaxonomyFieldDimension() && withTargets) {
            addPartnerColumn(columnLabels);
        }

        // Dimension and category containers are fetched with getOrCreate, so rendering a category
        // with no data creates empty containers inside the model's table.
        CategoryContainer categoryContainer = ((AssignmentTableContainer)model
                .get("assignmentTableContainer"))
                .getOrCreateDimensionContainer(dimensionTypeName, data).getOrCreateCategoryContainer(categoryName);

        RowLabels rowLabels = sheet.addRowLabels();
        Row row;
        // One-based row label; it also detects an empty category, because it stays at 1 when the
        // iterator yields nothing.
        int count = 1;
        // The full layout lists every assignment, the source-only layout only those without a
        // target.
        Iterator<AssignmentEntry> it = withTargets ? categoryContainer.getAllAssignmentsIterator() : categoryContainer
                .getAssignmentsWithoutTargetIterator();

        while (it.hasNext()) {
            AssignmentEntry next = it.next();
            row = sheet.addRow();

            // Formulas read the entry each time the cell is evaluated, so later changes to the
            // entry appear on refresh without rebuilding the row.
            row.getCell(0).setFormula(new SourceCellFormula(next));
            if (withTargets) {
                row.getCell(1).setFormula(new TargetCellFormula(next));
            }
            // Entries that are not partner dimension targets get no format on the partner cell, so
            // there is no editor; the others get the shared editable format and a formula bound to
            // the entry as FieldAssignment.
            if (isTaxonomyFieldDimension() && withTargets
                    && !DimensionManager.isPartnerDimensionTarget(model, next, dimensionTypeName, data)) {
                row.getCell(2).setFormat(null);
            } else if (isTaxonomyFieldDimension() && withTargets) {
                row.getCell(2).setFormat(createPartnerCellFormat());
                row.getCell(2).setFormula(new PartnerCellFormula((FieldAssignment)next));
            }

            // This user object is how selection helpers and actions map a row back to its entry.
            row.setUserObject(next);

            // The label at index count - 1 belongs to the row just added; the third entry sits at
            // index 2 and is labelled 3.
            rowLabels.getLabelCell(count - 1).setValue(count);
            count++;
        }

        // if there are no records: setup one row with a "-" as temp. for visual reference
        if (count == 1) {
            // Placeholder row with "-" and a null user object, which selection helpers skip.
            row = sheet.addRow();
            row.getCell(0).setValue("-");
            row.setUserObject(null);

            // The sheet was cleared, so this row's index is 0 and it is labelled 1.
            rowLabels.getLabelCell(row.getRowIndex()).setValue(1);
            if (isTaxonomyFieldDimension() && withTargets) {
                // In the empty case the partner cell and column lose their format, so no partner
                // editor is available.
                row.getCell(2).setFormat(null);
                sheet.getColumn(2).setFormat(null);
            }
        }

        // refresh current sheet
        sheet.fireSheetChanged();

        // auto-adjust all column widths and reset selection
        sheetTable.getTable().adjustToPreferredColumnWidth(-1, false);
        // Restores the old selection by position, so after sorting or filtering it may cover
        // different entries than before.
        sheetTable.getSelectionModel().setSelection(oldSelection, true, true);
    }

    /**
     * Create and return the format for including partner selection into assignment tables.
     * 
     * @return the format
     */
    private LNCellFormat createPartnerCellFormat() {
        // Built once; later calls return the same instance with the same cell editor.
        if (partnerCellFormat == null) {
            partnerCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

            // The editor is a tree selection field rooted at the partner provider's root element.
            DOMTreeSelectionField domTreeSelectionCellEditor = DOMTreeSelectionField.createCellEditor(
                    getPartnerProvider().getRootElement(), new DOMTreeSelectionField.AbstractValidator() {

                        public void validateSelection(TreeSelectionFieldTreePath selection)
                                throws SelectionException {
                            // Accepts only a DimensionElementElement that is not a
                            // FormulaDimensionElementElement; any other node, formula elements
                            // included, is rejected with a SelectionException.
                            Object selectedNode = selection.getTreePath().getLastPathComponent();
                            if (!(selectedNode instanceof FormulaDimensionElementElement)
                                    && (selectedNode instanceof DimensionElementElement)) {
                                return;
                            }
                            throw new SelectionException(UIText.DE("Bitte wählen Sie ein Dimensionselement!"));
                        }
                    });
            // This editor is what makes partner cells editable; its selected value reaches
            // PartnerCellFormula.setValue.
            partnerCellFormat.setCellEditor(domTreeSelectionCellEditor);
        }
        return partnerCellFormat;
    }

    /**
     * Add the partner column to the sheet.
     */
    private void addPartnerColumn(ColumnLabels columnLabels) {
        // Reuses one definition so its header symbol and the comparator state survive rebuilds.
        if (partnerColumnDefinition == null) {
            partnerColumnDefinition = new PartnerColumnDefinition();
        }

        // Added after the regular columns, so in the full layout it lands at index 2.
        Column column = sheet.addColumn();
        column.setUserObject(partnerColumnDefinition);
        partnerColumnDefinition.updateLabelCell(columnLabels.getLabelCell(column.getColumnIndex()));
    }

    private PartnerDimensionProvider getPartnerProvider() {
        // Cast from the model's dimension manager; the partner column, its formulas and its editor
        // all use this provider's root element.
        return (PartnerDimensionProvider)model.getDimensionManager().getPartnerDimensionProvider();
    }

    /**
     * 
     * @return true if more than one row is selected, false else
     */
    private boolean hasMultipleRowsSelected() {
        // Uses only the selection bounds: rows 3 to 3 give false, rows 3 to 5 give true.
        return sheetTable.getSelectionModel().getSelection().getFirstSelectedRow() != sheetTable.getSelectionModel()
                .getSelection().getLastSelectedRow();
    }

    /**
     * 
     * @return the number of selected rows. 0, if none are selected
     */
    private int countSelectedRows() {
        // Counts distinct row indices among the selected cells; cells (2,0), (2,1) and (4,1) give
        // 2. Header cells count as row -1.
        Set<Integer> distinctRows = new HashSet<Integer>();
        LNTableSelection.CellIterator selectedCells = sheetTable.getSelectionModel().getSelection()
                .selectedCellIterator(sheetTable.getTable());
        while (selectedCells.hasNext()) {
            distinctRows.add(selectedCells.next().getRow());
        }
        return distinctRows.size();
    }

    /**
     * Determines whether all selected cells have a target.
     * 
     * @return true if all selected cells have a target or no cell is selected, false else
     */
    private boolean allSelectedHaveTargets() {
        // Returns true for an empty selection and false as soon as a header cell or an entry
        // without a target appears.
        LNTableSelection.CellIterator selectedCells = sheetTable.getSelectionModel().getSelection()
                .selectedCellIterator(sheetTable.getTable());
        while (selectedCells.hasNext()) {
            LNTableCell next = selectedCells.next();
            if (next.getRow() < 0) {
                return false;
            }
            // Looks up each selected row's entry through its row user object.
            if (((AssignmentEntry)sheet.getRow(next.getRow()).getUserObject()).getTarget() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fires the property change events "assignmentTableContainer" and "assignmentTableChanged".
     */
    @SuppressWarnings("unchecked")
    private void notifyAssignmentsChanged() {
        // activate registers assignmentListener for both properties, so while the tab is active
        // each call makes the listener rebuild the sheet once per property.
        model.firePropertyChange("assignmentTableContainer");
        model.firePropertyChange("assignmentTableChanged");
    }

    /**
     * Sort the assignments in this category.
     */
    private void sortAssignments() {
        ((AssignmentTableContainer)model.get("assignmentTableContainer"))
                .getOrCreateDimensionContainer(dimensionTypeName, data).getOrCreateCategoryContainer(categoryName)
                .sortAssignments(sortComparator);
    }

    /**
     * Simple {@link ColumnWidthController} for the table.
     */
    private static class ColumnWidths implements ColumnWidthController {

        /**
         * Widths start at 25 for row labels and 150, 150 and 100 for source, target and partner
         * columns; this instance lives as long as the sheet, so set widths persist across
         * rebuilds.
         */
        private int rowLabelWidth = 25;

        private int column0Width = 150;
        private int column1Width = 150;
        private int column2Width = 100;

        @Override
        public int getColumnWidth(int columnIndex) {
            // Only indices 0 to 2 exist, matching source, target and partner; any other index
            // throws.
            switch (columnIndex) {
            case 0:
                return column0Width;
            case 1:
                return column1Width;
            case 2:
                return column2Width;
            default:
                throw new IllegalArgumentException("unknown column index");
            }
        }

        @Override
        public double getColumnAdjustingWeight(int columnIndex) {
            // Every column reports the same adjusting weight of 0.5.
            return 0.5;
        }

        @Override
        public int getRowLabelWidth(int rowIndex) {
            return rowLabelWidth;
        }

        @Override
        public double getRowLabelAdjustingWeight(int rowIndex) {
            // Row labels report an adjusting weight of 0.
            return 0;
        }

        @Override
        public boolean setColumnWidth(int columnIndex, int width) {
            // Stores widths for the three known columns and accepts each change; other indices
            // throw, as in getColumnWidth.
            switch (columnIndex) {
            case 0:
                column0Width = width;
                return true;
            case 1:
                column1Width = width;
                return true;
            case 2:
                column2Width = width;
                return true;

            default:
                throw new IllegalArgumentException("unknown column index");
            }
        }

        @Override
        public boolean setColumnAdjustingWeight(int columnIndex, double weight) {
            // Weights are fixed, so every change request is refused.
            return false;
        }

        @Override
        public boolean setRowLabelWidth(int rowIndex, int width) {
            // One width is shared by all row labels; the row index is ignored.
            rowLabelWidth = width;
            return true;
        }

    }

    /**
     * Cell formula returning the source entry.
     */
    private static class SourceCellFormula implements CellFormula {

        /**
         * Held so the source is read from the live entry at each evaluation.
         */
        private final AssignmentEntry entry;

        private SourceCellFormula(AssignmentEntry entry) {
            this.entry = entry;
        }

        @Override
        public Object getValue(Cell cell) {
            // The source string is shown as is.
            return entry.getSource();
        }

        @Override
        public boolean setValue(Cell cell, Object value) {
            // editing not allowed
            return false;
        }

    }

    /**
     * Cell formula returning the representative of the entry's target.
     */
    private class TargetCellFormula implements CellFormula {

        private final AssignmentEntry entry;

        private TargetCellFormula(AssignmentEntry entry) {
            this.entry = entry;
        }

        @Override
        public Object getValue(Cell cell) {
            // Shows the dimension manager's representative of the target; unassigned entries yield
            // null, leaving the cell blank.
            return entry.getTarget() == null ? null : model.getDimensionManager().getRepresentative(dimensionTypeName,
                                                                                                   data,
                                                                                                   entry.getTarget());
        }

        @Override
        public boolean setValue(Cell cell, Object value) {
            // Target cells are read-only; targets change only through actions and the target
            // panel.
            return false;
        }

    }

    /**
     * Partner selection cell formula. set plain dimelement
     */
    private class PartnerCellFormula implements CellFormula {

        private final FieldAssignment fieldAssignment;

        /**
         * Resolved once when the formula is created; it turns the stored partner ID back into an
         * element for display.
         */
        private final DimensionElement rootElement;

        private PartnerCellFormula(FieldAssignment fieldAssignment) {
            this.fieldAssignment = fieldAssignment;
            rootElement = (DimensionElement)getPartnerProvider().getRootElement();
        }

        @Override
        public Object getValue(Cell cell) {
            if (fieldAssignment.getFixedPartnerAssignment() != null) {
                // The stored fixed partner assignment is an element ID, resolved by searching
                // under the partner root.
                return rootElement.findNode(fieldAssignment.getFixedPartnerAssignment());
            }
            return null;
        }

        @Override
        public boolean setValue(Cell cell, Object value) {
            // The editor value is cast to DimensionElementElement, the only node type the editor's
            // validator accepts; only its element ID is stored, and null clears the partner.
            if (value != null) {
                DimensionElementElement selectedElement = (DimensionElementElement)value;
                fieldAssignment.setFixedPartnerAssignment(selectedElement.getElementID());
            } else {
                fieldAssignment.setFixedPartnerAssignment(null);
            }
            // Notifies the model so listeners rebuild; returning true accepts the edit.
            notifyAssignmentsChanged();
            return true;
        }
    }

    /**
     * Action for showing the target representative. Affects all currently selected entries in the sheet table. If all
     * selected rows have a target assigned, this action is enabled.
     */
    private final class ShowTargetAction extends ClientUserAction {

        private ShowTargetAction() {
            super(uiContext, UIText.DE("Ziel anzeigen"), Symbol.FIND_16);
            // Enabled only when the selection bounds cover a single row and every selected cell's
            // entry has a target.
            setEnabled(!hasMultipleRowsSelected() && allSelectedHaveTargets());
        }

        @Override
        protected void doExecute(ActionEvent e) {
            // Uses the first selected row, which is the only row when the action is enabled.
            AssignmentEntry selectedEntry = (AssignmentEntry)sheet.getRow(sheetTable.getSelectionModel().getSelection()
                    .getFirstSelectedRow()).getUserObject();
            targetPanel.selectEntry(selectedEntry);
        }

    }

    /**
     * "Delete Rows" action deletes all selected rows, regardless of them having a target or not.
     */
    private class DeleteRowsAction extends ClientUserAction {

        private DeleteRowsAction() {
            super(uiContext, UIText.DE("Zeile löschen"), Symbol.DELETE_16);

            // A multi-row selection puts the count in the name; three selected entries show "%1
            // Zeilen löschen" with 3.
            List<AssignmentEntry> selectedAssignments = getSelectedAssignments();
            if (selectedAssignments.size() > 1) {
                setName(UIText.textDE("%1 Zeilen löschen").param("%1", selectedAssignments.size()).build());
            }
        }

        @Override
        protected void doExecute(ActionEvent e) {
            // The container is fetched at execution time, not when the menu was built.
            CategoryContainer currentCategoryContainer = ((AssignmentTableContainer)model
                    .get("assignmentTableContainer"))
                    .getOrCreateDimensionContainer(dimensionTypeName, data)
                    .getOrCreateCategoryContainer(categoryName);

            LNTableSelection.CellIterator selectedCells = sheetTable.getSelectionModel().getSelection()
                    .selectedCellIterator(sheetTable.getTable());
            while (selectedCells.hasNext()) {
                // Iterates cells, not rows, so a row with several selected cells reaches
                // removeAssignment once per cell; removal is keyed by the entry's source.
                LNTableCell next = selectedCells.next();
                // Header cells carry no entry.
                if (next.getRow() < 0) {
                    continue;
                }
                AssignmentEntry entry = (AssignmentEntry)sheet.getRow(next.getRow()).getUserObject();

                currentCategoryContainer.removeAssignment(entry.getSource());
            }

            // The rebuild triggered here drops the removed rows from the sheet.
            notifyAssignmentsChanged();
        }

    }

    /**
     * "Clear action" clears the target and partner assignment of all selected rows.
     */
    private class ClearAssignmentAction extends ClientUserAction {

        private ClearAssignmentAction() {
            super(uiContext, UIText.DE("Zuordnung aufheben"), Symbol.UNDO_16);

            // Enabled only when every selected cell's entry has a target; with several rows the
            // name carries the distinct row count.
            boolean allTargets = allSelectedHaveTargets();
            if (allTargets && hasMultipleRowsSelected()) {
                setName(UIText.textDE("%1 Zuordnungen aufheben").param("%1", countSelectedRows()).build());
            }
            setEnabled(allTargets);
            setAccelerator(LNKeyStroke.DELETE_SELECTION);
        }

        @Override
        protected void doExecute(ActionEvent e) {
            CategoryContainer currentCategoryContainer = ((AssignmentTableContainer)model
                    .get("assignmentTableContainer"))
                    .getOrCreateDimensionContainer(dimensionTypeName, data)
                    .getOrCreateCategoryContainer(categoryName);

            LNTableSelection.CellIterator selectedCells = sheetTable.getSelectionModel().getSelection()
                    .selectedCellIterator(sheetTable.getTable());

            while (selectedCells.hasNext()) {
                LNTableCell next = selectedCells.next();

                AssignmentEntry entry = (AssignmentEntry)sheet.getRow(next.getRow()).getUserObject();
                // Clears the target and, for field assignments, the fixed partner, then writes the
                // entry back into the container.
                entry.setTarget(null);
                if (entry instanceof FieldAssignment) {
                    FieldAssignment fieldAssignment = (FieldAssignment)entry;
                    fieldAssignment.setFixedPartnerAssignment(null);
                }
                currentCategoryContainer.addOrUpdateAssignmentEntry(entry, true);
            }

            notifyAssignmentsChanged();
        }

    }

    /**
     * Abstract class for clipboard actions.
     */
    private abstract class ClipboardAction extends ClientUserAction {

        /**
         * Captured when the context menu is built; execution uses these lists, not the selection
         * at execution time.
         */
        protected final List<AssignmentEntry> assignmentEntryList;
        protected final List<AssignmentClipboardContent.ClipboardColumnType> columnSelectionTypes;

        protected ClipboardAction(UIContext uiContext, @NotNull Data data, @NotNull Symbol anIcon,
                                  List<AssignmentEntry> assignmentEntryList,
                                  List<AssignmentClipboardContent.ClipboardColumnType> columnSelectionTypes) {
            super(uiContext, data, anIcon);
            this.assignmentEntryList = assignmentEntryList;
            this.columnSelectionTypes = columnSelectionTypes;
        }

        /**
         * Builds one line per entry, fields separated by tabs: source "A" with target
         * representative "X" and columns [SOURCE_COLUMN, TARGET_COLUMN] gives "A\tX\n"; with only
         * [TARGET_COLUMN] it gives "X\n"; an entry without target gives "A\n".
         */
        protected String toClipboardString() {
            StringBuilder sb = new StringBuilder();
            for (AssignmentEntry entry : assignmentEntryList) {
                StringBuilder sbInt = new StringBuilder();
                if (columnSelectionTypes.contains(AssignmentClipboardContent.ClipboardColumnType.SOURCE_COLUMN)) {
                    sbInt.append(entry.getSource());
                }
                if (columnSelectionTypes.contains(AssignmentClipboardContent.ClipboardColumnType.TARGET_COLUMN) && entry.getTarget() != null) {
                    String target = model.getDimensionManager().getRepresentative(dimensionTypeName, data,
                                                                                  entry.getTarget()).toString();
                    // append the separating \t only if source column was copied
                    if (columnSelectionTypes.contains(AssignmentClipboardContent.ClipboardColumnType.SOURCE_COLUMN)) {
                        // Without a source field the target starts the line, so no leading tab is
                        // written.
                        sbInt.append("\t");
                    }
                    sbInt.append(target);
                }
                if (columnSelectionTypes.contains(AssignmentClipboardContent.ClipboardColumnType.PARTNER_COLUMN)
                        && entry instanceof FieldAssignment
                        && ((FieldAssignment)entry).getFixedPartnerAssignment() != null) {
                    // The partner field is always preceded by a tab, even when nothing was written
                    // before it on the line.
                    sbInt.append("\t").append(
                                              model.getDimensionManager().getPartnerDimensionProvider()
                                                      .getTargetRepresentative(((FieldAssignment)entry)
                                                              .getFixedPartnerAssignment()));
                }
                // Every entry ends its line with a newline, also when no field was written.
                sbInt.append("\n");
                sb.append(sbInt.toString());
            }
            return sb.toString();
        }
    }

    /**
     * Implementation of the copy action. Action is always enabled, regardless of cell selection. Copies the selected
     * rows into the clipboard as a plain text. Only those selected columns that can be copied *together* are returned
     * in the string.
     */
    private class CopyAction extends ClipboardAction {

        private CopyAction(List<AssignmentEntry> assignmentEntryList, List<AssignmentClipboardContent.ClipboardColumnType> columnSelectionTypes) {
            super(uiContext, UIText.DE("Kopieren"), Symbol.COPY_16, assignmentEntryList, columnSelectionTypes);
            setAccelerator(LNKeyStroke.COPY);
            // The name carries the entry count: one entry shows the singular text, four show "%1
            // Elemente kopieren" with 4.
            if (!assignmentEntryList.isEmpty()) {
                setName(UIText.iif(assignmentEntryList.size() == 1).thenDE("1 Element kopieren")
                        .otherwise("%1 Elemente kopieren").param("%1", assignmentEntryList.size()).build());
            }
        }

        @Override
        protected void doExecute(ActionEvent e) {
            // The content is built at execution from the captured entries; copy and cut differ
            // only in the type byte passed, and paste reads isCut() from the content.
            new AssignmentClipboardContent((byte) 1, data, assignmentEntryList, toClipboardString(),
                    columnSelectionTypes).toClipboard();
        }

    }

    /**
     * Implementation of the cut action. It is only offered if no source column is selected at all. (so one can not cut
     * source or source and target, just target or target + partner)
     */
    private class CutAction extends ClipboardAction {

        private CutAction(List<AssignmentEntry> assignmentEntryList, List<AssignmentClipboardContent.ClipboardColumnType> columnSelectionTypes) {
            // Offered only when column 0 is not selected, so only target and partner values can be
            // cut.
            super(uiContext, UIText.DE("Ausschneiden"), Symbol.CUT_16, assignmentEntryList, columnSelectionTypes);
            setAccelerator(LNKeyStroke.CUT);
            if (!assignmentEntryList.isEmpty()) {
                int size = assignmentEntryList.size();
                setName(UIText.iif(size == 1).thenDE("1 Element ausschneiden")
                        .otherwise("%1 Elemente ausschneiden").param("%1", size).build());
            }
        }

        @Override
        protected void doExecute(ActionEvent e) {
            // Nothing is cleared here; the originals lose their values only when the content is
            // pasted.
            new AssignmentClipboardContent((byte) 2, data, assignmentEntryList, toClipboardString(),
                    columnSelectionTypes).toClipboard();
        }

    }

    /**
     * Implementation of the paste action. This is enabled exactly when the clipboard contains a suitable
     * {@link AssignmentClipboardContent} with the current data.
     */
    private class PasteAction extends ClipboardAction {

        /**
         * Column types of the paste selection; doExecute copies only these columns from the
         * clipboard entries.
         */
        private final List<AssignmentClipboardContent.ClipboardColumnType> pasteColumnTypes;

        private PasteAction(List<AssignmentEntry> assignmentEntryList, List<AssignmentClipboardContent.ClipboardColumnType> columnSelectionTypes) {
            super(uiContext, UIText.DE("Einfügen (DE:Kopieren)"), Symbol.PASTE_16, assignmentEntryList,
                    columnSelectionTypes);
            this.pasteColumnTypes = columnSelectionTypes;
            setAccelerator(LNKeyStroke.PASTE);
            // The name shows the smaller of selected rows and clipboard entries: five selected
            // rows and two clipboard entries give "2 Elemente einfügen", although doExecute fills
            // all five by cycling.
            int targetElements = assignmentEntryList.size();
            int sourceElements = 0;
            // The clipboard is read only for a non-empty selection; otherwise the count stays 0.
            if (!assignmentEntryList.isEmpty()) {
                AssignmentClipboardContent assignmentClipboardContent = AssignmentClipboardContent.fromClipboard();
                if (assignmentClipboardContent != null) {
                    sourceElements = assignmentClipboardContent.getAssignmentList().size();
                }
            }
            int toPaste = Math.min(targetElements, sourceElements);
            setName(UIText.iif(toPaste == 1).thenDE("1 Element einfügen").otherwise("%1 Elemente einfügen")
                    .param("%1", toPaste).build());
        }

        @Override
        protected void doExecute(ActionEvent e) {
            CategoryContainer currentCategoryContainer = ((AssignmentTableContainer)model
                    .get("assignmentTableContainer"))
                    .getOrCreateDimensionContainer(dimensionTypeName, data)
                    .getOrCreateCategoryContainer(categoryName);

            // paste from the clipboard into the current selected rows in the table.
            // if we did a CUT before, we remove this from its original position

            AssignmentClipboardContent clipboardContent = AssignmentClipboardContent.fromClipboard();
            // With no assignment content on the clipboard nothing is pasted and no change is
            // fired.
            if (clipboardContent != null) {
                // Clipboard entries are reused in a cycle: clipboard [a, b] pasted into rows r1,
                // r2, r3 gives r1 from a, r2 from b and r3 from a again.
                Iterator<AssignmentEntry> copyIterator = clipboardContent.getAssignmentList().iterator();
                for (AssignmentEntry assignmentEntry : assignmentEntryList) {
                    // repeat the elements in the clipboard as many times as necessary to paste *whole* content
                    if (!copyIterator.hasNext()) {
                        // no elements anymore in this specific copy: restart from the beginning
                        copyIterator = clipboardContent.getAssignmentList().iterator();
                    }
                    AssignmentEntry originalEntry = copyIterator.next();
                    // The target is copied only when the target column is part of the paste
                    // selection.
                    if (pasteColumnTypes.contains(AssignmentClipboardContent.ClipboardColumnType.TARGET_COLUMN)) {
                        assignmentEntry.setTarget(originalEntry.getTarget());
                    }
                    // The partner is copied only when its column is selected and both entries are
                    // field assignments.
                    if (pasteColumnTypes.contains(AssignmentClipboardContent.ClipboardColumnType.PARTNER_COLUMN)
                            && assignmentEntry instanceof FieldAssignment && originalEntry instanceof FieldAssignment) {
                        ((FieldAssignment)assignmentEntry).setFixedPartnerAssignment(((FieldAssignment)originalEntry)
                                .getFixedPartnerAssignment());
                    }
                    // Each pasted entry is written back into this tab's category container.
                    currentCategoryContainer.addOrUpdateAssignmentEntry(assignmentEntry, true);
                    // After a cut, the originals lose the pasted columns and are written into this
                    // tab's container; with cycling the same original can be cleared more than
                    // once.
                    if (clipboardContent.isCut()) {
                        if (pasteColumnTypes.contains(AssignmentClipboardContent.ClipboardColumnType.TARGET_COLUMN)) {
                            originalEntry.setTarget(null);
                        }
                        if (pasteColumnTypes.contains(AssignmentClipboardContent.ClipboardColumnType.PARTNER_COLUMN)
                                && assignmentEntry instanceof FieldAssignment
                                && originalEntry instanceof FieldAssignment) {
                            ((FieldAssignment)originalEntry).setFixedPartnerAssignment(null);
                        }
                        currentCategoryContainer.addOrUpdateAssignmentEntry(originalEntry, true);
                    }
                }
                // One notification after all rows are pasted, leading to rebuilds while active.
                notifyAssignmentsChanged();
            }
        }

    }

    /**
     * A {@link ColumnDefinition} for the source instance field.
     */
    private static class SourceColumnDefinition extends ColumnDefinition {

        /**
         * @see {@link ColumnDefinition#getColumnLabelName()}
         */
        @Override
        @NotNull
        public UIText getColumnLabelName() {
            // Header text of the source column.
            return UIText.DE("Element in der Datenquelle");
        }

        /**
         * @see {@link ColumnDefinition#compare(AssignmentEntry,AssignmentEntry)}
         */
        @Override
        public int compare(AssignmentEntry entry1, AssignmentEntry entry2) {
            // Orders sources with the locale collator of the translation service.
            return UILocaleManager.getTranslationService().getCollator().compare(entry1.getSource(), entry2.getSource());
        }
    }

    /**
     * A {@link ColumnDefinition} for the target columns.
     */
    private class TargetColumnDefinition extends ColumnDefinition {

        /**
         * @see {@link ColumnDefinition#getColumnLabelName()}
         */
        @Override
        @NotNull
        public UIText getColumnLabelName() {
            return UIText.DE("Ziel");
        }

        /**
         * @see {@link ColumnDefinition#compare(AssignmentEntry,AssignmentEntry)}
         */
        @Override
        public int compare(AssignmentEntry entry1, AssignmentEntry entry2) {
            // In ascending order entries without a target sort after entries with one; two missing
            // targets compare equal.
            if (entry1.getTarget() == null && entry2.getTarget() == null) {
                return 0;
            }
            if (entry1.getTarget() == null) {
                return 1;
            }
            if (entry2.getTarget() == null) {
                return -1;
            }
            // Targets are compared by the string form of their representatives, using the same
            // collator as the source column.
            Object value1 = model.getDimensionManager().getRepresentative(dimensionTypeName, data, entry1.getTarget());
            Object value2 = model.getDimensionManager().getRepresentative(dimensionTypeName, data, entry2.getTarget());

            return UILocaleManager.getTranslationService().getCollator().compare(value1.toString(), value2.toString());
        }
    }

    /**
     * A {@link ColumnDefinition} for the Partner Column
     */
    private class PartnerColumnDefinition extends ColumnDefinition {

        private final DimensionElement rootElement;

        private PartnerColumnDefinition() {
            // Resolved when the definition is created; since the definition is cached, the root
            // from its first creation stays in use.
            rootElement = (DimensionElement)getPartnerProvider().getRootElement();
        }

        @NotNull
        public UIText getColumnLabelName() {
            return UIText.DE("Partner");
        }

        public int compare(AssignmentEntry entry1, AssignmentEntry entry2) {
            // Casts both entries to FieldAssignment; the partner column exists only for taxonomy
            // field dimensions.
            FieldAssignment o1FieldAssignment = (FieldAssignment)entry1;
            FieldAssignment o2FieldAssignment = (FieldAssignment)entry2;
            // Unlike the target column, entries without a fixed partner sort first in ascending
            // order.
            if ((o1FieldAssignment).getFixedPartnerAssignment() == null
                    && (o2FieldAssignment).getFixedPartnerAssignment() == null) {
                return 0;
            }
            if ((o1FieldAssignment).getFixedPartnerAssignment() == null) {
                return -1;
            }
            if ((o2FieldAssignment).getFixedPartnerAssignment() == null) {
                return 1;
            }
            // Partners are compared by the string form of the elements found under the root for
            // their stored IDs.
            return UILocaleManager
                    .getTranslationService()
                    .getCollator()
                    .compare(rootElement.findNode((o1FieldAssignment).getFixedPartnerAssignment()).toString(),
                             rootElement.findNode((o2FieldAssignment).getFixedPartnerAssignment()).toString());
        }
    }

    /**
     * Column definition base class.
     */
    private static abstract class ColumnDefinition {

        /**
         * Each definition clones its own header format, so header cells of different columns do
         * not share one.
         */
        private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();

        /**
         * Label symbol in the column header used for sorting.
         */
        @NotNull
        private Symbol labelSymbol = Symbol.NIL;

        /**
         * Returns the label display name / string for this column.
         * 
         * @return the localized column name
         */
        @NotNull
        public abstract UIText getColumnLabelName();

        /**
         * Compares two assignment entries with respect to the column they relate to.
         */
        public abstract int compare(AssignmentEntry entry1, AssignmentEntry entry2);

        /**
         * Update the provided label cell.
         * 
         * @param labelCell the cell to update.
         */
        public void updateLabelCell(LabelCell labelCell) {
            // The symbol is applied on every update, so each rebuild shows the current sort
            // marker.
            labelCell.setFormat(cellFormat);
            labelCell.setSymbol(labelSymbol);
            labelCell.setValue(getColumnLabelName());
        }

        /**
         * Set the symbol that is shown in the header cell of this column.
         * 
         * @param labelSymbol the symbol to show.
         */
        public void setColumnLabelSymbol(@NotNull Symbol labelSymbol) {
            // Called by AssignmentEntryComparator to show or clear the sort direction marker.
            this.labelSymbol = labelSymbol;
        }
    }

    /**
     * A comparator class for {@link AssignmentEntry} objects. Compares by the active {@link ColumnDefinition}, or by
     * source if no column is active, in ascending or descending order.
     */
    private static final class AssignmentEntryComparator implements Comparator<AssignmentEntry> {
        /**
         * Direction flag; it is reset to ascending whenever a different column class becomes
         * active.
         */
        private boolean descending;

        /**
         * Null until the first header click; until then entries sort by source.
         */
        private ColumnDefinition activeColumnDefinition;

        /**
         * Change state and set the column that should be used to sort.
         * 
         * @param aNewDefinition the column definition to be evaluated when sorting the assignments.
         */
        public void setAssignmentColumn(ColumnDefinition aNewDefinition) {
            // Columns are matched by class: clicking Target sorts ascending, clicking Target again
            // sorts descending, clicking Source then sorts ascending and clears the Target symbol.
            // A new instance of the same class counts as the same column and flips direction.
            if (activeColumnDefinition == null || !activeColumnDefinition.getClass().equals(aNewDefinition.getClass())) {
                if (activeColumnDefinition != null) {
                    // reset symbol of previous active column
                    activeColumnDefinition.setColumnLabelSymbol(Symbol.NIL);
                }
                descending = false;
                activeColumnDefinition = aNewDefinition;
                activeColumnDefinition.setColumnLabelSymbol(Symbol.SORT_A_TO_Z_16);
            } else {
                activeColumnDefinition = aNewDefinition;
                descending = !descending;
                activeColumnDefinition.setColumnLabelSymbol(descending ? Symbol.SORT_Z_TO_A_16 : Symbol.SORT_A_TO_Z_16);
            }
        }

        @Override
        public int compare(AssignmentEntry o1, AssignmentEntry o2) {
            int ret = 0;
            // Null entries always sort last whatever the direction, because these early returns
            // skip the negation at the end.
            if (o1 == null && o2 == null) {
                // regardless of order
                return 0;
            }
            if (o1 == null) {
                return 1;
            } else if (o2 == null) {
                return -1;
            }

            if (activeColumnDefinition == null) {
                // default order
                String value1 = o1.getSource();
                String value2 = o2.getSource();

                // Default order compares sources with the locale collator.
                ret = UILocaleManager.getTranslationService().getCollator().compare(value1, value2);
            } else {
                // sort by provided column
                ret = activeColumnDefinition.compare(o1, o2);
            }

            // Descending order only negates the column comparison; for example a result of 1
            // becomes -1.
            return descending ? -ret : ret;
        }
    }

    private static class AssignmentClipboardContent extends ClipboardContent {

        /**
         * Marks this class's content on the clipboard; fromClipboard and the suitability check
         * look it up by this flavor.
         */
        private static final DataFlavor FLAVOR = new DataFlavor(AssignmentClipboardContent.class,
                "InstanceDocumentAssignmentTableEntries");

        /**
         * Holds references to the selected entries, so a cut followed by paste clears values on
         * the same objects the original rows display.
         */
        private final List<AssignmentEntry> assignmentList = new ArrayList<AssignmentEntry>();

        /**
         * Compared by display strings at paste time, so content is only pasted into tabs for equal
         * data.
         */
        @NotNull
        private final Data data;

        /**
         * Columns captured at copy or cut time; paste requires them to cover the requested
         * columns.
         */
        private final List<ClipboardColumnType> columnTypes;

        /**
         * Clipboard column type, used both for selected columns and for paste content.
         */
        private static enum ClipboardColumnType {
            /**
             * Ordered like the sheet columns: index 0 source, 1 target, 2 partner.
             */
            SOURCE_COLUMN, TARGET_COLUMN, PARTNER_COLUMN
        }

        protected static boolean isClipboardContentSuitable(@NotNull Data data,
                                                            List<ClipboardColumnType> requestedColumnTypes) {
            AssignmentClipboardContent assignmentClipboardContent = AssignmentClipboardContent.fromClipboard();
            // Suitable only if the clipboard has this flavor, the content can be read, its data
            // matches by display string and it carries every requested column type.
            return contains(FLAVOR) && assignmentClipboardContent != null
                    && DisplayDataFormatContextManager.equalDisplayStrings(assignmentClipboardContent.data, data)
                    && containsAllColumnTypes(assignmentClipboardContent.columnTypes, requestedColumnTypes);
        }

        /**
         * Checks whether the clipboard columns contain all requested column types.
         */
        private static boolean containsAllColumnTypes(List<ClipboardColumnType> clipColumns,
                                                      List<ClipboardColumnType> requestedColumns) {
            // Clipboard [TARGET_COLUMN, PARTNER_COLUMN] satisfies a request for [TARGET_COLUMN],
            // while clipboard [TARGET_COLUMN] fails a request for [TARGET_COLUMN, PARTNER_COLUMN].
            return clipColumns.containsAll(requestedColumns);
        }

        @Nullable
        private static AssignmentClipboardContent fromClipboard() {
            // Annotated nullable: callers treat null as no assignment content on the clipboard.
            return (AssignmentClipboardContent)objectFromClipboard(FLAVOR);
        }

        private static List<ClipboardColumnType> columnTypesBetween(int startColumn, int endColumn) {
            // deal with no column selected as SOURCE
            if (startColumn == -1) {
                // A start of -1 (no column) is treated as the source column.
                startColumn = 0;
            }

            // optimize single cell case
            if (startColumn == endColumn) {
                // A single column yields an immutable singleton list.
                return Collections.singletonList(columnTypeForIndex(startColumn));
            }

            // collect all columnTypes
            List<ClipboardColumnType> columnTypes = new ArrayList<ClipboardColumnType>();
            // Ranges selected right to left are swapped, so (2, 0) yields [SOURCE_COLUMN,
            // TARGET_COLUMN, PARTNER_COLUMN].
            if (endColumn < startColumn) {
                // swap values
                int temp = startColumn;
                startColumn = endColumn;
                endColumn = temp;
            }
            for (int i = startColumn; i <= endColumn; i++) {
                columnTypes.add(columnTypeForIndex(i));
            }
            return columnTypes;
        }

        /**
         * Determines the column type: index 0 is the source, 1 is the target and 2 is the partner.
         * 
         * @param index
         * @return a valid {@link ClipboardColumnType} corresponding to the provided column index.
         * @throws IllegalArgumentException if the index is neither 0, 1 nor 2, the generic column indices!
         */
        private static ClipboardColumnType columnTypeForIndex(int index) {
            switch (index) {
            case 0:
                return ClipboardColumnType.SOURCE_COLUMN;
            case 1:
                return ClipboardColumnType.TARGET_COLUMN;
            case 2:
                return ClipboardColumnType.PARTNER_COLUMN;
            default:
                // Any index other than 0, 1 or 2 throws.
                throw new IllegalArgumentException("snh - unknown column index!");
            }
        }

        /**
         * @see ClipboardContent#ClipboardContent(byte, DataFlavor, String, DataFlavor[])
         */
        public AssignmentClipboardContent(byte type, @NotNull Data aData, List<AssignmentEntry> assignmentEntries,
                                          String textRepresentation, List<ClipboardColumnType> aColumnTypes) {
            // Registers only FLAVOR plus the plain text representation; no further flavors are
            // offered.
            super(type, FLAVOR, textRepresentation, new DataFlavor[0]);
            data = aData;
            columnTypes = aColumnTypes;
            // Copies the entry references into this content's own list.
            for (Iterator<AssignmentEntry> iter = assignmentEntries.iterator(); iter.hasNext();) {
                assignmentList.add(iter.next());
            }
        }

        /**
         * @return Returns the assignmentList.
         */
        public List<AssignmentEntry> getAssignmentList() {
            // Returns the internal list itself; paste iterates it to cycle through clipboard
            // entries.
            return assignmentList;
        }
    }
}
