// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.summa.servlet.web.action.LNActionException;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import ln.imdb.locking.LockOwner;

/**
 * Handles the columns it selects in each imported row whose handler is of its kind. Its required
 * columns must be in the header and filled in each row; columns with the prefix (dimension
 * columns) are its own too.
 */
public abstract class AbstractColumnHandler<H extends ObjectHandler<?>> {

    private final List<String> importedColumns;
    private final List<Column> selectedColumns;
    private final String additionalColumnPrefix;

    protected AbstractColumnHandler(List<String> importedColumns, List<Column> selectedColumns) throws LNActionException {
        this(importedColumns, selectedColumns, null);
    }

    protected AbstractColumnHandler(List<String> importedColumns, List<Column> selectedColumns, String additionalColumnPrefix) throws LNActionException {
        this.importedColumns = new ArrayList<>(importedColumns);
        this.selectedColumns = selectedColumns;
        this.additionalColumnPrefix = additionalColumnPrefix;
        for (Column column : selectedColumns) {
            if (column.isRequired() && !importedColumns.contains(column.getName())) {
                throw LNActionException.createInternalError(UIText.textDE("Die Pflichtspalte '%1' wurde nicht gefunden!").param("%1", Text.safeValueOf(column.getName())).build());
            }
        }
    }

    protected abstract void handleCheckedRow(RowContext<H> rowContext) throws LNActionException;

    protected abstract boolean isCorrectHandler(ObjectHandler<?> objectHandler);

    /** Whether the column is one this handler reads. */
    public boolean handlesColumn(String column) {
        return additionalColumnPrefix != null && column.startsWith(additionalColumnPrefix)
                || selectedColumns.stream().anyMatch(c -> c.getName().equals(column));
    }

    public boolean containsColumn(String column) {
        return importedColumns.contains(column);
    }

    /** The row's value in the column; null where the column is not imported or the cell is empty. */
    public String getStringValueFor(String column, RowContext<?> rowContext) {
        int index = importedColumns.indexOf(column);
        if (index < 0 || index >= rowContext.getValues().size()) {
            return null;
        }
        String value = rowContext.getValues().get(index);
        return value == null || value.isEmpty() ? null : value;
    }

    protected void checkForNonFilledNecessaryColumn(RowContext<H> context) throws LNActionException {
        for (Column column : selectedColumns) {
            if (column.isRequired() && getStringValueFor(column.getName(), context) == null) {
                throw LNActionException.createInternalError(UIText.textDE("Die Pflichtspalte '%1' wurde nicht gef\u00fcllt!").param("%1", Text.safeValueOf(column.getName())).build());
            }
        }
    }

    /** Handles the row where its handler is of this handler's kind; the lock owner is the importing user's. */
    @SuppressWarnings("unchecked")
    public void checkColumnsAndHandleRow(RowContext<?> rowContext, LockOwner lockOwner) throws LNActionException {
        if (isCorrectHandler(rowContext.getHandler())) {
            checkForNonFilledNecessaryColumn((RowContext<H>) rowContext);
            handleCheckedRow((RowContext<H>) rowContext);
        }
    }
}
