/*
 * Validates and resolves spreadsheet rows that address facts, either by a FieldID or by a TableID
 * with further table columns, before subclasses apply them. The constructor sorts the selected
 * columns into lists by necessity type and checks the header once.
 * checkForNonFilledNecessaryColumn then checks each row against the same lists. The remaining
 * helpers resolve a reporting unit, a cached table, a table column and a row index, and each
 * throws an internal LNActionException when its lookup or parse fails. All of these share the
 * columnsByNecessity map filled in the constructor.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.AbstractTaxonomyElement;
import com.calnolio.summa.servlet.model.structureio.columnhandler.AbstractColumnHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.Column;
import com.calnolio.summa.servlet.model.structureio.columnhandler.FactsHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ObjectHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.RowContext;
import com.calnolio.summa.servlet.web.action.LNActionException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Helper class with common logic for the facts column handlers.
 */
@SuppressWarnings("WeakerAccess")
abstract class AbstractFactsColumnHandler extends AbstractColumnHandler<FactsHandler<?>> {
    static final String REPORT_UNIT_ID_COLUMN = "ReportUnitID";
    static final String REPORT_UNIT_ATTRIBUTE_COLUMN = REPORT_UNIT_ID_COLUMN+"_Attribute";
    static final String FIELD_ID_COLUMN = "FieldID";
    static final String TABLE_ID_COLUMN = "TableID";
    static final String COLUMN_ID_COLUMN = "ColumnID";
    static final String ROW_INDEX_COLUMN = "RowIndex";
    /**
     * Selected columns grouped by necessity type, each list kept in the order of selectedColumns;
     * a type with no selected columns has no entry, so readers fall back to an empty list.
     */
    private final Map<GroupReportChangeFactsColumn.NecessityType, List<GroupReportChangeFactsColumn>> columnsByNecessity = new EnumMap<>(GroupReportChangeFactsColumn.NecessityType.class);

    AbstractFactsColumnHandler(List<String> importedColumns, List<Column> selectedColumns, String excelSheetName) throws LNActionException {
        super(importedColumns, selectedColumns, excelSheetName);

        for (Column column : selectedColumns) {
            // Every selected column must be a GroupReportChangeFactsColumn, otherwise the cast
            // throws ClassCastException.
            GroupReportChangeFactsColumn reportChangeFactsColumn = (GroupReportChangeFactsColumn) column;
            GroupReportChangeFactsColumn.NecessityType necessityType = reportChangeFactsColumn.getNecessityType();
            List<GroupReportChangeFactsColumn> columns = columnsByNecessity.get(necessityType);
            // The list is created on first use of a necessity type and put back each time, which
            // re-stores the same list after the first column of that type.
            if (columns == null) {
                columns = new ArrayList<>();
            }
            columns.add(reportChangeFactsColumn);
            columnsByNecessity.put(necessityType, columns);
        }

        // Header check: with FieldID imported nothing more is required here; without it, TableID
        // is required and then every TABLE column must be in the header. For example, a header of
        // TableID, ColumnID and RowIndex passes when those are the TABLE columns, but the same
        // header without RowIndex fails and names RowIndex.
        if (! importedColumns.contains(FIELD_ID_COLUMN)) {

            if (importedColumns.contains(TABLE_ID_COLUMN)) {
                for (GroupReportChangeFactsColumn reportChangeFactsColumn : columnsByNecessity.getOrDefault(GroupReportChangeFactsColumn.NecessityType.TABLE, new ArrayList<>())){
                    int index = importedColumns.indexOf(reportChangeFactsColumn.getName());
                    if (index == -1) {
                        throw LNActionException.createInternalError(UIText.textDE("Die Pflichtspalte '%1' wurde nicht gefunden!").param("%1", Name.valueOf(reportChangeFactsColumn.getName())).build());
                    }
                }
            } else {
                throw LNActionException.createInternalError(UIText.textDE("Die Pflichtspalte 'FieldID' oder 'TableID' wurde nicht gefunden!").build());
            }
        }
    }

    /**
     * Per-row check, where a null string value counts as not filled. Setting both FieldID and
     * TableID is rejected, GENERAL columns are checked for every row, and the row then takes the
     * TABLE branch when FieldID is empty (also when TableID is empty) or the FIELD branch
     * otherwise.
     */
    protected void checkForNonFilledNecessaryColumn(RowContext<FactsHandler<?>> context) throws LNActionException {
        String fieldId = getStringValueFor(FIELD_ID_COLUMN, context);
        String tableId = getStringValueFor(TABLE_ID_COLUMN, context);

        if (fieldId != null && tableId != null) {
            throw LNActionException.createInternalError(UIText.textDE("Es darf nur ein Wert für die Spalte 'FieldID' oder 'TableID' gesetzt sein!").build());
        }

        List<GroupReportChangeFactsColumn> generalColumns = columnsByNecessity.getOrDefault(GroupReportChangeFactsColumn.NecessityType.GENERAL, new ArrayList<>());
        for (GroupReportChangeFactsColumn column : generalColumns) {
            checkColumnFilled(context, column);
        }

        if (fieldId == null) {
            List<GroupReportChangeFactsColumn> tableColumns = columnsByNecessity.getOrDefault(GroupReportChangeFactsColumn.NecessityType.TABLE, new ArrayList<>());
            for (GroupReportChangeFactsColumn column : tableColumns) {
                checkColumnFilled(context, column);
            }

        } else {
            List<GroupReportChangeFactsColumn> fieldColumns = columnsByNecessity.getOrDefault(GroupReportChangeFactsColumn.NecessityType.FIELD, new ArrayList<>());
            for (GroupReportChangeFactsColumn column : fieldColumns) {
                checkColumnFilled(context, column);
            }
        }
    }

    /**
     * Throws naming the column when the row has no value for it.
     */
    private void checkColumnFilled(RowContext<FactsHandler<?>> context, GroupReportChangeFactsColumn column) throws LNActionException {
        String stringValue = getStringValueFor(column.getName(), context);

        if (stringValue == null) {
            throw LNActionException.createInternalError(UIText.textDE("Die Pflichtspalte '%1' wurde nicht gefüllt!").param("%1", Text.safeValueOf(column.getName())).build());
        }
    }

    @NotNull
    AbstractTaxonomyElement findDocumentElement(RowContext<FactsHandler<?>> context, GroupReportFactsHandler factsHandler, String reportUnitId, String attributeColumnId) throws LNActionException {
        // The search checks WRITE permission and uses the row's attributable cache, so lookups
        // repeated across rows can reuse earlier results.
        AbstractTaxonomyElement reportingUnitElement = (AbstractTaxonomyElement) factsHandler.searchIdentifiableThrowException(attributeColumnId, reportUnitId, ObjectHandler.PermissionCheckType.WRITE, context.getAttributableCache());
        // Any other element type, including null, is rejected, so callers may treat the result as
        // an instance document.
        if (! (reportingUnitElement instanceof AbstractInstanceDocument)) {
            throw LNActionException.createInternalError(UIText.textDE("Das Element '%1' ist keine Berichtseinheit!").param("%1", Text.safeValueOf(reportUnitId)).build());
        }
        return reportingUnitElement;
    }

    @NotNull
    TableElement getTable(String tableId, Map<String, TableElement> cachedTables) throws LNActionException {
        // Only the caller's cache is consulted; a table missing from it is an error here and is
        // not loaded.
        TableElement table = cachedTables.get(tableId);
        if (table == null) {
            throw LNActionException.createInternalError(UIText.textDE("Die Tabelle mit der ID '%1' konnte nicht gefunden werden!").param("%1", Text.safeValueOf(tableId)).build());
        }
        return table;
    }

    TableColumnElement findColumn(TableElement table, String columnId, boolean onlyInputColumn) throws LNActionException {
        TableColumnElement columnElement = null;
        // Linear scan by identifier that stops at the first match.
        Iterator<?> columnIterator = table.getColumnIterator();
        while (columnIterator.hasNext()) {
            TableColumnElement column = (TableColumnElement) columnIterator.next();
            if (column.getIdentifier().equals(columnId)) {
                columnElement = column;
                break;
            }
        }
        if (columnElement == null) {
            throw LNActionException.createInternalError(UIText.textDE("Die Spalte mit der ID '%1' konnte in der Tabelle '%2' nicht gefunden werden!").param("%1", Text.safeValueOf(columnId)).param("%2", Text.safeValueOf(table.getIdentifier())).build());
        }
        // With onlyInputColumn set, calculated columns are refused, so only input columns are
        // returned.
        if (onlyInputColumn && columnElement.isCalculated()) {
            throw LNActionException.createInternalError(UIText.textDE("Die Spalte mit der ID '%1' ist keine Eingabespalte!").param("%1", Text.safeValueOf(columnId)).build());
        }
        return columnElement;
    }

    int parseRowIndex(String rowIndexString) throws LNActionException {
        int rowIndex;
        try {
            // Integer.valueOf throws NumberFormatException for null, non-numeric or
            // out-of-int-range text such as "2147483648", and all of these become the same
            // RowIndex error.
            rowIndex = Integer.valueOf(rowIndexString);
        } catch (NumberFormatException e) {
            throw LNActionException.createInternalError(UIText.textDE("Der Wert '%1' in der Spalte 'RowIndex' ist ungültig!").param("%1", Text.valueOf(rowIndexString)).build());
        }
        // Zero is accepted; "-1" parses but is rejected here, so "3" yields 3.
        if (rowIndex < 0) {
            throw LNActionException.createInternalError(UIText.textDE("Der Wert '%1' in der Spalte 'RowIndex' ist ungültig!").param("%1", Text.valueOf(rowIndexString)).build());
        }
        return rowIndex;
    }

}
