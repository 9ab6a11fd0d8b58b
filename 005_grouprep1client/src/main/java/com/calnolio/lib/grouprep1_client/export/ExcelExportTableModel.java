/*
 * Presents instance-document export rows as one Excel sheet. The constructor fixes an ordered list
 * of column definitions and copies the rows. Each cell request asks the column at that index to
 * pull its value out of the row at that index. A column definition holds only a header label and
 * an extraction rule, so adding or moving a column means changing the constructor's add sequence.
 * Labels fill one header row, there are no row labels, and all cells share one format, height and
 * width.
 */
package com.calnolio.lib.grouprep1_client.export;

import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;
import com.calnolio.common.dom.taxonomy.export.ExcelExportRowForInstanceDocument;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.excel.export.ExcelExportTable;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

class ExcelExportTableModel implements ExcelExportTable {

        /**
         * One format object is returned for every cell, so any change to it affects the whole
         * sheet.
         */
        private final LNCellFormat cellFormat = new LNCellFormat();
        /**
         * The caller's list is copied into this one at construction, so later additions to that
         * list do not reach the table, though the row objects themselves are shared.
         */
        private final List<ExcelExportRowForInstanceDocument> rows = new ArrayList<>();
        /**
         * The position of a definition in this list is its column index in the sheet.
         */
        private final List<ColumnDefinition> columns = new ArrayList<>();

        /**
         * Builds the columns in sheet order, and group reporting workspaces get five extra columns
         * at fixed places. Example: maxLevelDepth 2 and three dimensions give 3 fixed + 2 level +
         * field type + 3 dimension + account + 5 trailing = 15 columns, or 20 for group reporting.
         */
        ExcelExportTableModel(int maxLevelDepth, Set<DimensionElement> dimensions, List<ExcelExportRowForInstanceDocument> exportRows, TaxonomyWorkspaceType workspaceType) {
            columns.add(new ReportingUnitColumn());
            columns.add(new ContainerColumn());
            columns.add(new CubeColumn());
            // One Level column per depth level; a maxLevelDepth of zero or less adds none.
            for (int i = 0; i < maxLevelDepth; i++) {
                columns.add(new LevelColumn(i));
            }
            columns.add(new FieldTypeColumn());
            // Dimension columns follow the iteration order of the passed set, so their
            // left-to-right order is only as stable as that Set implementation.
            for (DimensionElement dimension : dimensions) {
                columns.add(new DimensionColumn(dimension, dimension.toString()));
            }
            // In group reporting only, Reconciliation ID sits just before Account and the
            // transaction currency pair just after it.
            if (workspaceType.isGroupReporting()){
                columns.add(new ReconciliationIdColumn());
            }
            columns.add(new AccountColumn());
            if (workspaceType.isGroupReporting()) {
                columns.add(new TransactionCurrencyColumn());
                columns.add(new ValueInTcColumn());
            }
            columns.add(new ReportingCurrencyColumn());
            columns.add(new ColumnTypeColumn());
            columns.add(new ColumnNameColumn());
            columns.add(new RowColumn());
            columns.add(new ValueColumn());
            // Date and Text close the header row for group reporting only.
            if (workspaceType.isGroupReporting()) {
                columns.add(new DateColumn());
                columns.add(new TextColumn());
            }
            rows.addAll(exportRows);
        }

        /**
         * Columns and rows are complete after construction, so there is nothing to prepare here.
         */
        @Override
        public void prepareExport() {
        }

        @Override
        public int getColumnCount() {
            return columns.size();
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        /**
         * The table has no row label columns and exactly one header row, which is why
         * getColumnLabel ignores its row index.
         */
        @Override
        public int getRowLabelColumnCount() {
            return 0;
        }

        @Override
        public int getColumnLabelRowCount() {
            return 1;
        }

        @Override
        public int getColumnSpanning(int rowIndex, int columnIndex) {
            return 1;
        }

        /**
         * Delegates to the column at columnIndex, which extracts its value from the row at
         * rowIndex; an index outside either list throws IndexOutOfBoundsException from the list.
         */
        @Override
        public Object getDataItem(int rowIndex, int columnIndex) {
            return columns.get(columnIndex).getDataItem(rows.get(rowIndex));
        }

        @Override
        public Object getColumnLabel(int rowIndex, int columnIndex) {
            return columns.get(columnIndex).getColumnLabel();
        }

        @Override
        public Object getRowLabel(int rowIndex, int columnIndex) {
            return null;
        }

        @Override
        public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
            return cellFormat;
        }

        /**
         * Every row has the same fixed height and every column the same fixed width, whatever the
         * content.
         */
        @Override
        public int getRowHeight(int rowIndex) {
            return 13;
        }

        @Override
        public int getColumnWidth(int columnIndex) {
            return 125;
        }

        @NotNull
        @Override
        public Data getSheetName() {
            return UIText.DE("Values");
        }

        /**
         * Base of all columns: a fixed header label plus a rule for reading one cell value from a
         * row. Subclasses keep no per-row state, so one instance serves every row.
         */
        private static abstract class ColumnDefinition {

            private final String columnLabel;

            ColumnDefinition(String columnLabel) {
                this.columnLabel = columnLabel;
            }

            public String getColumnLabel() {
                return columnLabel;
            }

            public abstract Object getDataItem(ExcelExportRowForInstanceDocument row);
        }

        private static class ReportingUnitColumn extends ColumnDefinition {

            private ReportingUnitColumn() {
                super("Reporting Unit");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                return row.getInstanceDocument();
            }
        }

        private static class ContainerColumn extends ColumnDefinition {

            private ContainerColumn() {
                super("Container");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                return row.getContainer();
            }
        }

        private static class CubeColumn extends ColumnDefinition {

            private CubeColumn() {
                super("Cube");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                return row.getCubeElement();
            }
        }

        /**
         * Header labels count from zero, so a depth of 3 produces Level 0, Level 1 and Level 2.
         */
        private static class LevelColumn extends ColumnDefinition {

            private final int levelIndex;

            private LevelColumn(int levelIndex) {
                super("Level " + levelIndex);
                this.levelIndex = levelIndex;
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                List<?> levels = row.getLevelElements();
                int size = levels.size();
                // A row with fewer level elements than this column's index gets an empty string
                // rather than null.
                if (levelIndex >= size || size <= 0) {
                    return "";
                }
                // Reads from the end of the list. With three level elements, Level 0 takes the
                // element at index 2 and Level 2 the element at index 0, trimmed of surrounding
                // whitespace.
                return levels.get(size - levelIndex - 1).toString().trim();
            }
        }

        private static class FieldTypeColumn extends ColumnDefinition {

            private FieldTypeColumn() {
                super("Field type");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                return row.getFieldType();
            }
        }

        /**
         * The header label is the dimension's toString. Cells are looked up by the dimension
         * object itself, so DimensionElement equality decides which map entry matches.
         */
        private static class DimensionColumn extends ColumnDefinition {

            private final DimensionElement dimension;

            private DimensionColumn(DimensionElement dimension, String label) {
                super(label);
                this.dimension = dimension;
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                // A row with no entry for this dimension yields null under the standard Map
                // contract.
                return row.getDimensionElementStringMap().get(dimension);
            }
        }

        private static class ColumnTypeColumn extends ColumnDefinition {

            private ColumnTypeColumn() {
                super("Column type");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                ColumnType columnType = row.getColumnType();
                // A missing column type gives a null cell rather than an exception.
                if (columnType == null) {
                    return null;
                }
                // Only these three types map to text; any other constant falls through the empty
                // default to the exception below.
                switch (columnType) {
                    case INPUT_COLUMN:
                        return "Input";
                    case SUM_COLUMN:
                        return "Sum";
                    case FORMULA_COLUMN:
                        return "Formula";
                    default:
                }
                throw new IllegalArgumentException("snh: unknown column type");
            }
        }

        private static class ColumnNameColumn extends ColumnDefinition {

            private ColumnNameColumn() {
                super("Column");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                return row.getColumnName();
            }
        }

        private class RowColumn extends ColumnDefinition {

            private RowColumn() {
                super("Row");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                return row.getRowIndex();
            }
        }

        private static class ValueColumn extends ColumnDefinition {

            private ValueColumn() {
                super("Value");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                return row.getValue();
            }
        }

        private static class ReconciliationIdColumn extends ColumnDefinition {

            private ReconciliationIdColumn() {
                super("Reconciliation ID");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                return row.getReconciliationID();
            }
        }

        private static class AccountColumn extends ColumnDefinition {

            private AccountColumn() {
                super("Account");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                // The cell text is built by the editor utility from the row's account code,
                // account name and shareholder ID, passed in that order.
                return InstanceDocumentEditorUtil.createAccountStringByConcatenatingNameCodeOrReconciliationID(
                                            row.getAccountCode(), row.getAccountName(), row.getShareholderID());
            }
        }

        private class ReportingCurrencyColumn extends ColumnDefinition {

            private ReportingCurrencyColumn() {
                super("Reporting currency");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                return row.getInstanceDocumentCurrency();
            }
        }

        private static class TransactionCurrencyColumn extends ColumnDefinition {

            private TransactionCurrencyColumn() {
                super("Transaction currency");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                return row.getTransactionCurrency();
            }
        }

        private class ValueInTcColumn extends ColumnDefinition {

            private ValueInTcColumn() {
                super("Value in TC");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                return row.getTransactionCurrencyValue();
            }
        }

        private class DateColumn extends ColumnDefinition {

            private DateColumn() {
                super("Date");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                return row.getReconciliationDate();
            }
        }

        private class TextColumn extends ColumnDefinition {

            private TextColumn() {
                super("Text");
            }

            @Override
            public Object getDataItem(ExcelExportRowForInstanceDocument row) {
                return row.getText();
            }
        }
    }
