/*
 * Shows a table of every assignment entry from the config's dimension container, one row each,
 * with a checkbox, the source label and the target's representative. Each row is backed by an
 * AssignmentRowFormula that holds the row's entry and checked state; toggling a checkbox goes
 * through its setValue, which recounts the checked rows into the summary label. Once the dialog
 * closes, showDialog gathers the checked entries and returns them together with the canceled flag.
 * The dialog's height is capped at two thirds of the screen height.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.sheet.Cell;
import com.calnolio.lisa.widgets.sheet.CellFormula;
import com.calnolio.lisa.widgets.sheet.Column;
import com.calnolio.lisa.widgets.sheet.ColumnLabels;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;

import java.awt.Toolkit;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_util.Util;
import ln.ui_data.geom.Size;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.GenericResult;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog that shows a preview of all assignments
 */
final class AssignmentPreviewDialog {
    /**
     * centerFormat receives the checkbox renderer and editor in buildPanel and is then used for
     * column 0.
     */
    private final LNCellFormat centerFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    private final LNCellFormat leftFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat valueFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat headerFormat = LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER.cloneFormat();

    private final Sheet sheet = new Sheet();
    private final SheetTable sheetTable = new SheetTable(sheet);

    private final LNLabel messageLabel = LNLabel.createMessageLabel(UIText.NIL);

    private final AutomaticAssignmentWizardConfig config;
    private FormPanel panel;

    /**
     * @return whether the dialog was canceled, together with the set of the checked assignments.
     */
    public static GenericResult<Set<AssignmentEntry>> showDialog(AutomaticAssignmentWizardConfig config) {
        final UIContext context = config.getContext();
        AssignmentPreviewDialog preview = new AssignmentPreviewDialog(config);
        XOKCancelDialog dialog = OKCancelDialogBuilder.forOKCancel(context).owner(context.getXWindow())
                .title(UIText.DE("Automatisch zuordnen")).content(preview.panel)
                .maximumSizeFunction(dialog1 -> Size.valueOf(dialog1.getMaximumSize().width,
                        (Toolkit.getDefaultToolkit().getScreenSize().height * 2) / 3))
                .okayButtonText(UIText.DE("Zuordnen")).create();
        dialog.show();
        // The checked set is built even when the dialog was canceled, so callers must test the
        // canceled flag before using it.
        return new GenericResult<>(dialog.isCanceled(), preview.createCheckedAssignmentsSet());
    }

    private AssignmentPreviewDialog(AutomaticAssignmentWizardConfig config) {
        this.config = config;
        // buildPanel runs first so that centerFormat already has its checkbox renderer and editor
        // when buildColumns assigns it to column 0, and so that messageLabel is in place before
        // the first summary.
        this.panel = new FormPanel(true);
        buildPanel();
        buildColumns();
    }

    /**
     * Reads the check state from each row's formula. The cast holds because buildColumns only adds
     * rows with an AssignmentRowFormula. Entries that are equal by equals() collapse into one
     * element of the set.
     */
    public Set<AssignmentEntry> createCheckedAssignmentsSet() {
        final Set<AssignmentEntry> checked = new HashSet<>();
        for (int i = 0; i < sheet.getRowCount(); i++) {
            AssignmentRowFormula value = (AssignmentRowFormula) sheet.getRow(i).getFormula();
            if (value.checked) {
                checked.add(value.entry);
            }
        }
        return checked;
    }

    private void buildPanel() {
        @NotNull final UIText msg = config.getEntryFilter().getListMessage(config.getDimensionType());
        panel.add(0, 0, LNLabel.createMenuLabel(msg, false), FormPanel.BOTH_FILL);
        panel.add(0, 1, sheetTable, FormAlignment.BOTH_FILL);
        panel.add(0, 2, messageLabel);
        // The next three lines let the table take any spare width and height in the form.
        sheetTable.setAutoCalcPreferredColumnWidth(false);
        panel.addColToFillIfSpaceAvailable(sheetTable);
        panel.addRowToFillIfSpaceAvailable(sheetTable);
        panel.setRowToCrunchIfNecessary(sheetTable, 50);
        messageLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);

        LNCheckBox checkBox = new LNCheckBox();
        centerFormat.setCellRenderer(checkBox.getCellRenderer());
        centerFormat.setCellEditor(checkBox);
    }

    private void buildColumns() {
        Column column = sheet.addColumn();
        column.setFormat(centerFormat);
        column.setCellType(new LNTableCellType("checkBox"));
        Column column2 = sheet.addColumn();
        column2.setFormat(leftFormat);
        Column column3 = sheet.addColumn();
        column3.setFormat(valueFormat);

        ColumnLabels labels = sheet.addColumnLabels();
        labels.getLabelCell(0).setValue(UIText.DE("Zuordnen"));
        labels.getLabelCell(1).setValue(UIText.DE("Bezeichnung in der Datenquelle"));
        // The third header comes from the entry filter for the current dimension type.
        labels.getLabelCell(2).setValue(config.getEntryFilter().getElementName(config.getDimensionType()));
        labels.getLabelCell(0).setFormat(headerFormat);
        labels.getLabelCell(1).setFormat(headerFormat);
        labels.getLabelCell(2).setFormat(headerFormat);

        Iterator<com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry> entryItr =
                config.getDimensionContainer().getAllAssignmentEntries();
        while (entryItr.hasNext()) {
            AssignmentEntry entry = entryItr.next();
            // Every row gets its own formula, which supplies the values of all three columns by
            // column index.
            sheet.addRow().setFormula(new AssignmentRowFormula(entry));
        }

        // The two text columns split the leftover width equally, 0.5 each.
        sheet.getColumn(1).setColumnAdjustingWeight(0.5D);
        sheet.getColumn(2).setColumnAdjustingWeight(0.5D);
        // The sheet is notified before the column widths are adjusted, so the widths are measured
        // with the rows just added.
        sheet.fireSheetChanged();
        sheetTable.getTable().adjustToPreferredColumnWidth(false);
        // All rows start checked, so the first summary counts every distinct entry.
        updateSummary();
    }

    private void updateSummary() {
        int size = createCheckedAssignmentsSet().size();
        // The count drives the singular or plural wording; for example, 1 gives the singular form.
        messageLabel.setText(config.getEntryFilter().getSummary(config.getDimensionType(), size));
    }

    /**
     * This is an inner class so that it can reach config and call updateSummary on the enclosing
     * dialog.
     */
    private class AssignmentRowFormula implements CellFormula {
        private final AssignmentEntry entry;
        private boolean checked;

        public AssignmentRowFormula(AssignmentEntry entry) {
            // Every entry starts checked, so pressing OK without changes assigns all of them.
            this.checked = true;
            this.entry = entry;
        }

        public Object getValue(Cell cell) {
            switch (cell.getColumnIndex()) {
                case 0:
                    return checked;
                case 1:
                    return entry.getSource();
                case 2:
                    // The target is resolved through the dimension provider each time the cell is
                    // read.
                    return config.getDimensionProvider().getTargetRepresentative(entry.getTarget());
                default:
                    // The sheet has exactly three columns, 0 to 2, so no other index is expected.
                    throw new IllegalArgumentException("snh: column: " + cell.getColumnIndex());
            }
        }

        public boolean setValue(Cell cell, Object value) {
            // Only a Boolean that differs from the current state is accepted. For example,
            // unchecking a checked row passes false, sets checked to false, lowers the summary
            // count by one and returns true. A repeated value or a non-Boolean returns false and
            // leaves the summary alone.
            if (value instanceof Boolean && !Util.equals(value, checked)) {
                checked = (Boolean) value;
                updateSummary();
                return true;
            }
            return false;
        }
    }
}
