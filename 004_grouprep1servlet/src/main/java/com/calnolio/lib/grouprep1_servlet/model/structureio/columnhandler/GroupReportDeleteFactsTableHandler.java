/*
 * Applies one delete-facts request to a single table. The scope and delete action of the row
 * container decide whether the whole table, a row index, one cell or one column is affected. Whole
 * tables and row indices are handed to the column handler through addTableToRemove and
 * addRowIndexToRemove, while cell and column clears write null display values directly through the
 * value manager. Both setters must be called before applyToTable, because rowContainer and
 * valueManager are used without null checks. Nothing is changed in a table where any column is
 * locked for CHANGE_FACTS.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.summa.servlet.web.action.LNActionException;

import org.jetbrains.annotations.NotNull;

/**
 * Handles action delete all facts for a table
 */
public class GroupReportDeleteFactsTableHandler {
    /**
     * Collects the tables and row indices to remove, and resolves column ids to table columns for
     * this handler.
     */
    private final GroupReportDeleteFactsColumnHandler columnHandler;
    /**
     * Set by applyToTable and read by every private helper, so those helpers only work after that
     * call.
     */
    private TableElement table;
    private DeleteFactsRowContainer rowContainer;
    private SummaInstanceDocumentValueManager valueManager;

    /**
     * Creates a new table handler for action delete all facts for a table
     * @param columnHandler the current handler for action delete all facts of a column
     */
    GroupReportDeleteFactsTableHandler(GroupReportDeleteFactsColumnHandler columnHandler) {
        this.columnHandler = columnHandler;
    }

    public void setRowContainer(DeleteFactsRowContainer rowContainer) {
        this.rowContainer = rowContainer;
    }

    public void setValueManager(@NotNull SummaInstanceDocumentValueManager valueManager) {
        this.valueManager = valueManager;
    }

    void applyToTable(@NotNull TableElement table) throws LNActionException {
        this.table = table;
        // In field-group scope, a table that belongs to a field group is queued whole, and the
        // delete action is ignored.
        if (rowContainer.getScope() == DeleteFactsRowContainer.Scope.FIELD_GROUP
                && table.getFieldGroup() != null) {
            // a table of a field group is only removed as a whole
            if (isTableUnlocked(table)) {
                columnHandler.addTableToRemove(table, valueManager);
            }
        } else {
            applyDeleteScope();
        }
    }

    private void applyDeleteScope() throws LNActionException {
        // Row deletion and table deletion first check that the table is unlocked, while cell and
        // column clears only check the one column they touch.
        switch (rowContainer.getDeleteAction()) {
            case DELETE_COMPLETE_ROW:
                if (isTableUnlocked(table)) {
                    deleteTable();
                }
                break;
            case DELETE_CELL:
                deleteCell();
                break;
            case DELETE_COMPLETE_TABLE:
                if (isTableUnlocked(table)) {
                    columnHandler.addTableToRemove(table, valueManager);
                }
                break;
            case DELETE_COMPLETE_COLUMN:
                clearColumn();
                break;
            // Any other delete action leaves the table untouched.
            default:
                break;
        }
    }

    /**
     * A table counts as unlocked when none of its columns is locked for CHANGE_FACTS, so a table
     * with no columns counts as unlocked.
     */
    private boolean isTableUnlocked(TableElement table) {
        return table.getTableColumnElementList().stream()
                .noneMatch(c -> valueManager.isElementLockedFor(c,
                        InstanceDocumentValueManager.LockType.CHANGE_FACTS).isElementLocked());
    }

    private void deleteTable() throws LNActionException {
        columnHandler.addRowIndexToRemove(rowContainer.getRowNumber(), table, valueManager);
    }

    private void deleteCell() throws LNActionException {
        // Schritt 1: Teilbereichselement suchen
        TableColumnElement columnInput = columnHandler.findColumn(table, rowContainer.getColumnId(), true);

        // Schritt 2: Zelle löschen
        if (columnInput.isCalculated() || valueManager.isElementLockedFor(columnInput,
                InstanceDocumentValueManager.LockType.CHANGE_FACTS).isElementLocked()) {
            return;
        }

        // Indices outside the table are ignored; for example, row 5 of a 5-row table writes
        // nothing.
        if (!isRowIndexValid(rowContainer.getRowNumber(), valueManager.read().getRowCount(table))) {
            return;
        }

        valueManager.write().setDisplayValue(InstanceDocumentValueManager.createTableKey(table, columnInput,
                rowContainer.getRowNumber()), null);

        // After the cell is nulled, a row that is now empty is passed to the column handler for
        // removal rather than kept as a blank row.
        if (valueManager.read().isEmptyRow(table.getUUID(), rowContainer.getRowNumber())) {
            columnHandler.addRowIndexToRemove(rowContainer.getRowNumber(), table, valueManager);
        }
    }

    private void clearColumn() throws LNActionException {
        // Schritt 1: Teilbereichselement suchen
        TableColumnElement columnInput = columnHandler.findColumn(table, rowContainer.getColumnId(), true);

        // Schritt 2: Spalte löschen
        if (columnInput.isCalculated() || valueManager.isElementLockedFor(columnInput,
                InstanceDocumentValueManager.LockType.CHANGE_FACTS).isElementLocked()) {
            return;
        }

        // Every row of the column is nulled, and each row that becomes empty is passed on by its
        // index for removal.
        for (int iRow = 0; iRow < valueManager.read().getRowCount(table); iRow++) {
            valueManager.write().setDisplayValue(InstanceDocumentValueManager.createTableKey(table, columnInput, iRow), null);
            if (valueManager.read().isEmptyRow(table.getUUID(), iRow)) {
                columnHandler.addRowIndexToRemove(iRow, table, valueManager);
            }
        }
    }

    /**
     * Valid indices run from 0 to count-1; with a count of 3, rows 0, 1 and 2 pass, and -1 and 3
     * fail.
     */
    private boolean isRowIndexValid(int rowIndex, int tableRowCount) throws LNActionException {
        return rowIndex < tableRowCount && rowIndex >= 0;
    }
}
