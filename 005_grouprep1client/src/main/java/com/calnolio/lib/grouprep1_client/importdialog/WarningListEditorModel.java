package com.calnolio.lib.grouprep1_client.importdialog;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.lib.grouprep1_client.assignmentTable.DimensionManager;
import com.calnolio.lib.grouprep1_client.assignmentTable.provider.AbstractTaxonomyProvider;
import com.calnolio.lib.grouprep1_client.importdialog.error.ErrorList;
import com.calnolio.lib.grouprep1_client.importdialog.error.ReportUnitColumnError;
import com.calnolio.lib.grouprep1_client.task.HTMLEditorCellEditor;
import com.calnolio.lib.grouprep1_shared.etl.ReportUnitImportErrorType;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.doc.html.ListBlock;
import com.calnolio.lisa.doc.html.ListBulletBlock;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditorModelListener;
import com.calnolio.lisa.widgets.listeditor.ViewModelIndexHandler;
import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ListEditorModel implementation for data quality warnings in a single report unit
 *
 */
public class WarningListEditorModel implements ListEditorModel {

    /** table cell format used for a 'plain' line */
    private static final LNCellFormat plainFormat;

    /** table cell format used for a data error */
    private static final LNCellFormat errorFormat;

    /** table cell format used for a data warning */
    private static final LNCellFormat warningFormat;

    /** the title used for the print headline */
    private final Data printHeadline;

    /** some UI context */
    private final UIContext uiContext;

    /** source of the dimension containers used for the assignments */
    private final AssignmentImportSession assignmentSource;

    /** dimension manager */
    private final DimensionManager dimensionManager;

    /** whether this is a multi-target import scenario */
    private final boolean multiMode;

    /** the data row */
    private final InputDataRow dataRow;

    /** data validator */
    private final ReportUnitDataValidator dataValidator;

    /** list holding all rows */
    private final List<WarningRow> rows = new ArrayList<WarningRow>();

    /** list holding all row comments (constructed from \c rows) */
    private final List<Data> comments = new ArrayList<Data>();

    /** external index handler */
    private ViewModelIndexHandler indexHandler;

    static {
        // Each format is cloned, so setting a background below leaves the shared factory format
        // unchanged.
        plainFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        errorFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        warningFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        errorFormat.setBackground(LNCellBackground.UNIQUE_RED);
        warningFormat.setBackground(LNCellBackground.UNIQUE_ORANGE);
    }

    /**
     * @param multiMode            whether this is a multi-target import scenario
     * @param printHeadline        the title used for the print headline
     */
    public WarningListEditorModel(@NotNull Data printHeadline, UIContext uiContext, AssignmentImportSession session,
                                  DimensionManager dimensionManager, boolean multiMode, InputDataRow row,
                                  ErrorList errors, int rowNum, DataQualityStage.TargetKind targetKind, ReportUnitDataValidator validator) {
        super();

        this.printHeadline = printHeadline;
        this.uiContext = uiContext;
        this.assignmentSource = session;
        this.dimensionManager = dimensionManager;
        this.multiMode = multiMode;
        this.dataRow = row;
        this.dataValidator = validator;
        // The fields above must be assigned first, because building the rows reads dataRow,
        // multiMode, assignmentSource, dimensionManager and dataValidator.
        addColumnRows(errors, rowNum, targetKind);
        // This must run after addColumnRows. It copies the comments once, so later changes to rows
        // would not be reflected in the tooltips.
        buildRowComments();
    }

    @Override
    public int getRowCount() {
        // There are exactly two view rows: index 0 holds the source value and index 1 the mapped
        // target.
        return 2;
    }

    @Override
    public int getColumnCount() {
        // Each WarningRow is shown as a column and the two view rows are source and target, so the
        // model is transposed. rows[0] is a placeholder that is never shown as a data column. With
        // five entries in rows, the view gets four data columns.
        return rows.size() - getRowLabelColumnCount();
    }

    @Override
    public int getColumnLabelRowCount() {
        return 1;
    }

    @Override
    public int getRowLabelColumnCount() {
        return 1;
    }

    @Override
    public Object getValue(int rowIndex, int columnIndex) {
        // The offset of one skips the placeholder in rows[0]. View column 0 reads rows[1], the
        // report unit entry. The offset uses getColumnLabelRowCount, which is 1 like
        // getRowLabelColumnCount; changing either count shifts every lookup.
        return rows.get(columnIndex + getColumnLabelRowCount()).getValue(rowIndex);
    }

    @Override
    public void setValue(int rowIndex, int columnIndex, Object value) {
        // NOP
    }

    @Override
    public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
        return rows.get(columnIndex + getColumnLabelRowCount()).getCellFormat(rowIndex);
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        // The model never inserts rows, so empty rows only ever need the plain format.
        return plainFormat;
    }

    @Override
    public LNTableCellType getCellType(int rowIndex, int columnIndex) {
        return rows.get(columnIndex + getColumnLabelRowCount()).getCellType(rowIndex);
    }

    @Override
    public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
        return null;
    }

    @Override
    public String getReference(int rowIndex, int columnIndex) {
        return null;
    }

    @Override
    public int getNonScrollableColumnCount() {
        // The single frozen column is the row-label column, which is also the master column at
        // index 0.
        return 1;
    }

    @Override
    public int getMasterColumnIndex() {
        return 0;
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object value) {
        return false;
    }

    @Override
    public boolean showColumnLabels() {
        return true;
    }

    @Override
    @NotNull
    public Data getColumnLabel(int column, int level) {
        return rows.get(column).getLabel(level);
    }

    @Override
    public int getColumnLabelCellSpanning(int rowIndex, int columnIndex) {
        // TODO: Do we need multi-row labels?
        return 1;
    }

    @Override
    @NotNull
    public Data getRowLabel(int rowIndex, int columnIndex) {
        // The row labels follow the same index rule as WarningRow.getValue. Any other index is
        // rejected.
        switch (rowIndex) {
            case 0:
                return UIText.DE("Datenquelle");
            case 1:
                return UIText.DE("Ziel");
            default:
                throw new IllegalStateException("snh - row with index " + rowIndex + " is not handled");
        }
    }

    @Override
    @NotNull
    public Data getToolTip(int rowIndex, int columnIndex) {
        Data text;
        // An index of -1 addresses a label cell. Label cells and the source row get no tooltip.
        if (rowIndex == 0 || rowIndex == -1 || columnIndex == -1) {
            text = Text.NIL;
        } else if (rowIndex == 1) {
            // comments runs parallel to rows, so the same offset of one applies here as in
            // getValue. Only the target row carries a tooltip, because error descriptions describe
            // the mapped value.
            text = comments.get(getRowLabelColumnCount() + columnIndex);
        } else {
            throw new IllegalArgumentException("snh - rowIndex " + rowIndex + " not supported");
        }
        return text;
    }

    // ************************************************************************+
    // Footer methods

    @Override
    public boolean hasFooterRow() {
        return false;
    }

    @Override
    public int getFooterCellSpanning(int columnIndex) {
        return 1;
    }

    @Override
    public Object getFooterValue(int columnIndex) {
        return null;
    }

    @Override
    public LNCellFormat getFooterCellFormat(int columnIndex) {
        return null;
    }

    // ************************************************************************+
    // Add/Move/Remove row methods

    @Override
    public boolean isEmptyRowAddableAfter(int afterRow) {
        return false;
    }

    @Override
    public void insertRow(int afterIndex, Object rowLabel) {
        // NOP
    }

    @Override
    public boolean isRowRemovable(int rowIndex) {
        return false;
    }

    @Override
    public boolean isRowDuplicateAble(int rowIndex) {
    	return false;
    }
    
    @Override
    public boolean isRowMovable(int rowIndex, ListEditorModel.MoveDirection direction) {
        return false;
    }

    @Override
    public void moveRow(int fromIndex, int toIndex) {
        // NOP
    }

    @Override
    public void removeRows(List<Integer> rows) {
        // NOP
    }

    @Override
    public void duplicateRow(int rowIndex) {
        // NOP
    }

    @Override
    public void addModelListener(ListEditorModelListener listener) {
        // NOP
    }

    @Override
    public void removeModelListener(ListEditorModelListener listener) {
        // NOP
    }

    @Override
    public void startChange() {
        // NOP
    }

    @Override
    public void endChange() {
        // NOP
    }

    @Override
    public void startMoveRows() {
        // NOP
    }

    @Override
    public void endMoveRows() {
        // NOP
    }

    // ************************************************************************+
    // Other public methods

    /**
     * @return the title used for the print headline
     */
    @NotNull
    public Data getPrintHeadline() {
        return printHeadline;
    }

    @Override
    public void setViewModelRowIndexHandler(ViewModelIndexHandler indexHandler) {
        this.indexHandler = indexHandler;
    }

    public ViewModelIndexHandler getIndexHandler() {
        // The view model is expected to set the handler before this is called. A missing handler
        // fails here rather than returning null.
        if (indexHandler == null) {
            // this should not be reached
            throw new IllegalStateException("snh: index-handler has not been set yet, should be handled by ListEditorViewModel!");
        }
        return indexHandler;
    }

    // ************************************************************************+
    // Rows

    /**
     * Class representing a single row of an entry
     */
    class WarningRow {

        /** original value */
        private final Object sourceValue;

        /** mapped value */
        private final Object targetValue;

        /** column label value */
        @NotNull
        private final Data label;

        /** cell format */
        private final LNCellFormat cellFormat;

        /** comment in case of error */
        @NotNull
        private final Data comment;

        /**
         * @param label            column label value
         * @param sourceValue      original value
         * @param targetValue      mapped value
         */
        protected WarningRow(@NotNull Data label, Object sourceValue, Object targetValue) {
            // A row without an error uses the plain format and carries an empty comment.
            this(label, sourceValue, targetValue, plainFormat, Text.NIL);
        }

        /**
         * @param label            column label value
         * @param sourceValue      original value
         * @param targetValue      mapped value
         * @param cellFormat       cell format
         * @param comment          comment in case of error
         */
        protected WarningRow(@NotNull Data label, Object sourceValue, @Nullable Object targetValue,
                             LNCellFormat cellFormat, @NotNull Data comment) {
            this.sourceValue = sourceValue;
            this.targetValue = targetValue;
            this.label = label;
            this.cellFormat = cellFormat;
            this.comment = comment;
        }

        /**
         * Determines the value to be returned for the given row index
         *
         * @param rowIndex    the row index; \c 0 indicates the original value row,
         *                    \c 1 indicates the mapped value row
         *
         * @return respective value
         *
         * @throws IllegalArgumentException in case the row index is neither 0 nor 1.
         */
        @Nullable
        final Object getValue(int rowIndex) {
            if (rowIndex == 0) {
                return sourceValue;
            } else if (rowIndex == 1) {
                return targetValue;
            } else {
                throw new IllegalArgumentException("snh - rowIndex " + rowIndex + " not supported");
            }
        }

        /**
         * Determines the cell format to be used for the given row index
         *
         * @param rowIndex     the row index; \c 0 indicates the original value row,
         *                     \c 1 indicates the mapped value row
         *
         * @return respective cell format
         *
         * @throws IllegalArgumentException in case the row index is neither 0 nor 1.
         */
        LNCellFormat getCellFormat(int rowIndex) {
            if (rowIndex == 0) {
                // Source cells are never coloured. Only the mapped target cell reflects the error
                // severity.
                return plainFormat;
            } else if (rowIndex == 1) {
                return cellFormat;
            } else {
                throw new IllegalArgumentException("snh - rowIndex " + rowIndex + " not supported");
            }
        }

        /**
         * @return the cell type (constant: string)
         */
        LNTableCellType getCellType(int rowIndex) {
            // Every cell is reported as a string cell, even when its value is a MediaDocument or a
            // representative object.
            return LNTableCellType.STRING_CELL_TYPE;
        }

        /**
         * @param level unused
         *
         * @return the label value
         */
        @NotNull
        Data getLabel(int level) {
            return label;
        }

        /**
         * @return the comment
         */
        @NotNull
        public Data getComment() {
            return comment;
        }
    }


    // ************************************************************************+
    // Build model

    /**
     * Constructs the row list
     */
    private void addColumnRows(ErrorList list, int rowIndex, DataQualityStage.TargetKind targetKind) {
        // This placeholder at index 0 is the entry that all view indices are offset past. It must
        // stay first.
        rows.add(new WarningRow(Text.NIL, null, null));

        // report unit
        ReportUnitColumnError reportUnitError = list.getColumnError(rowIndex, "ReportUnitID");
        rows.add(new WarningRow(UIText.DE("Berichtseinheit"),
                                dataRow.getString("ReportUnitID"),
                                getReportUnitValue(),
                                reportUnitError != null ? reportUnitError.getMostImportantError().isCritical() ? errorFormat : warningFormat : plainFormat,
                                reportUnitError != null ? reportUnitError.getMostImportantErrorDescription() : Text.NIL));

        // For any other target kind only the report unit row is shown.
        switch (targetKind) {
        case TABLE:
            addDataColumnRows(list, rowIndex);
            break;
        case CUBE:
            addCubeRows(list, rowIndex);
            break;
        default:
            break;
        }
    }

    /**
     * Adds rows for a table record
     */
    private void addDataColumnRows(ErrorList list, int rowIndex) {
        List<DataColumn> metaData = (List<DataColumn>) (List) dataRow.getMetaData().getDataColumnList();
        for (DataColumn column : metaData) {
            String columnName = column.getColumnName();
            if (columnName.equals(("ReportUnitID"))) {
                // skip report unit; already added above
                continue;
            }
            String originalValue = dataRow.getString(columnName);
            ReportUnitColumnError columnError = list.getColumnError(rowIndex, columnName);
            Object targetValue = originalValue;
            // RowIndex and Value are shown as they are. Every other column is mapped through the
            // table container.
            if (!(columnName.equals("RowIndex") || columnName.equals("Value"))) {
                targetValue = getColumnValue(columnName);
            }
            rows.add(new WarningRow(getColumnLabelText(columnName),
                                    originalValue,
                                    targetValue,
                                    columnError != null ? columnError.getMostImportantError().isCritical() ? errorFormat : warningFormat : plainFormat,
                                    columnError != null ? columnError.getMostImportantErrorDescription() : Text.NIL));
        }
    }

    /**
     * Adds rows for a cube record
     */
    private void addCubeRows(ErrorList list, int rowIndex) {
        // field
        ReportUnitColumnError fieldError = list.getColumnError(rowIndex, "FieldID");
        // The field is shown either as a bullet list of several IDs or as a single mapped ID.
        // fieldError is only used in the single-ID branch.
        if (hasMultipleFieldIds(dataRow)) {
            addFieldListRow(dataRow);
        } else {
            rows.add(new WarningRow(UIText.DE("Feld"),
                                    dataRow.getString("FieldID"),
                                    getFieldValue(),
                                    fieldError != null ? fieldError.getMostImportantError().isCritical() ? errorFormat : warningFormat : plainFormat,
                                    fieldError != null ? fieldError.getMostImportantErrorDescription() : Text.NIL));
        }

        // MultiDimension
        boolean hasMultiDimError = list.hasMultiDimensionError(rowIndex);
        rows.add(new WarningRow(UIText.DE("Multidimensionaler Aufriss"),
                                buildDimensionText(assignmentSource.getDimensionContainers(), dataRow),
                                getMultiDimensionValue(),
                                hasMultiDimError ? errorFormat : plainFormat,
                                hasMultiDimError ? ReportUnitImportErrorType.MULTI_DIMENSIONAL_ERROR.getShortDescription(Text.NIL) : Text.NIL));

        for (Map.Entry<String, DimensionContainer> entry : assignmentSource.getDimensionContainers().entrySet()) {
            ReportUnitColumnError columnError = list.getColumnError(rowIndex, entry.getKey());
            rows.add(new WarningRow(entry.getValue().getName(),
                                    dataRow.getMetaData().containsColumnNameInsecure(entry.getKey()) ? dataRow.getString(entry.getKey()) : null,
                                    getDimensionValue(entry.getKey()),
                                    columnError != null ? columnError.getMostImportantError().isCritical() ? errorFormat : warningFormat : plainFormat,
                                    columnError != null ? columnError.getMostImportantErrorDescription() : Text.NIL));
        }

        // The detail outline row exists only in multi mode. It has no source value because it is
        // derived from the mapped field.
        if (multiMode) {
            boolean hasDetailOutlineError = list.hasDetailOutlineError(rowIndex);
            rows.add(new WarningRow(UIText.DE("Detailaufriss"),
                                    null,
                                    getDetailOutlineValue(),
                                    hasDetailOutlineError ? errorFormat : plainFormat,
                                    hasDetailOutlineError ? ReportUnitImportErrorType.DETAIL_OUTLINE_ERROR.getShortDescription(Text.NIL) : Text.NIL));
        }

        // custom columns
        List<DataColumn> metaData = (List<DataColumn>) (List) dataRow.getMetaData().getDataColumnList();
        for (DataColumn column : metaData) {
            String columnName = column.getColumnName();
            // These columns are already covered by the field, report unit and dimension rows. Any
            // other column counts as custom and is shown unmapped, with target equal to source.
            if (columnName.equals("FieldID") ||
                columnName.equals("FieldIDs") ||
                columnName.equals("ReportUnitID") ||
                columnName.startsWith("Dim_")) {
                // skip known columns; already added above
                continue;
            }
            String originalValue = dataRow.getString(columnName);
            ReportUnitColumnError columnError = list.getColumnError(rowIndex, columnName);
            rows.add(new WarningRow(getColumnLabelText(columnName),
                                    originalValue,
                                    originalValue,
                                    columnError != null ? columnError.getMostImportantError().isCritical() ? errorFormat : warningFormat : plainFormat,
                                    columnError != null ? columnError.getMostImportantErrorDescription() : Text.NIL));
        }
    }

    /**
     * Determines a label for a column name
     */
    @NotNull
    private Data getColumnLabelText(String columnName) {
        if (columnName.equals(("ReportUnitID"))) {
            return UIText.DE("Berichtseinheit");
        } else if (columnName.equals("FieldID")) {
            return UIText.DE("Feld");
        } else if (columnName.equals("ReconciliationID")) {
            return UIText.DE("Abstimm-ID");
        } else if (columnName.equals("Account")) {
            return UIText.DE("Konto");
        } else if (columnName.equals("ShareholderID")) {
            return UIText.DE("Gesellschafterschlüssel");
        } else if (columnName.equals("Value")) {
            return UIText.DE("Wert");
        } else if (columnName.equals("TransactionCurrencyID")) {
            return UIText.DE("Transaktionswährung");
        } else if (columnName.equals("TransactionValue")) {
            return UIText.DE("Wert in TW");
        } else if (columnName.equals("TransactionDate")) {
            return UIText.DE("Belegdatum");
        } else if (columnName.equals("TransactionDescription")) {
            return UIText.DE("Buchungstext");
        } else if (columnName.equals("AccountDescription")) {
            return UIText.DE("Kontobezeichnung");
        } else if (columnName.equals("ItemDescription")) {
            return UIText.DE("Einzelposten");
        } else if (columnName.equals("TableID")) {
            return UIText.DE("Tabelle");
        } else if (columnName.equals("ColumnID")) {
            return UIText.DE("Spalte");
        } else if (columnName.equals("RowIndex")) {
            return UIText.DE("Zeile");
        } else if (columnName.startsWith("Dim_")) {
            // A dimension column is labelled by its name without the prefix; for example,
            // "Dim_Region" becomes "Region". Unknown columns fall back to the raw column name.
            return Text.safeValueOf(columnName.substring("Dim_".length()));
        } else {
            return Text.safeValueOf(columnName);
        }
    }

    /**
     * Builds the list of row comments (taken from the respective column rows)
     */
    private void buildRowComments()
    {
        for (WarningRow row : rows) {
            comments.add(row.getComment());
        }
    }

    /**
     * Builds a (localized) description of the dimension assignments actually provided in the given row
     *
     * @param containers    mapping from physical dimension names to dimension containers
     * @param dataRow       the data row whose dimensions are used
     *
     * @return the requested description
     */
    private String buildDimensionText(Map<String, DimensionContainer> containers, InputDataRow dataRow)
    {
        final UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();
        int numDims = 0;

        String value;
        // Only dimensions whose column exists and holds a non-empty value are listed. The names
        // are joined with ", " in the container map's iteration order; two matches give "A, B".
        for (Map.Entry<String, DimensionContainer> entry : containers.entrySet()) {
            if (dataRow.getMetaData().containsColumnNameInsecure(entry.getKey())) {
                value = dataRow.getString(entry.getKey());
                if (!StringUtil.isEmpty(value)) {
                    if (numDims > 0) {
                        builder.append(", ");
                    }
                    builder.append(entry.getValue().getName());
                    numDims++;
                }
            }
        }

        final String res = builder.toString();
        // When no dimension value is present, this returns an empty string rather than the
        // builder's output.
        if (StringUtil.isEmpty(res)) {
            return "";
        } else {
            return res;
        }
    }

    /**
     * Adds a special row for the field containing a list of field IDs
     *
     * @param row    the data row
     */
    private void addFieldListRow(InputDataRow row)
    {
        MediaDocument mediaDoc = new MediaDocument();
        ListBlock listBlock = new ListBlock(false);
        // The IDs are separated by the literal token "_FieldIDSeparator_". For example,
        // "F1_FieldIDSeparator_F2" yields two bullets, F1 and F2.
        for (String id : row.getString("FieldIDs").split("_FieldIDSeparator_")) {
            ListBulletBlock bullet = new ListBulletBlock(id);
            listBlock.addBullet(bullet);
        }
        mediaDoc.addBlock(listBlock);
        // The three-argument constructor gives this row plainFormat and an empty comment, so the
        // list variant carries no error colouring or tooltip.
        rows.add(new WarningRow(UIText.DE("Feld"),
                                mediaDoc,
                                getFieldValue()) {
            @Override
            LNCellFormat getCellFormat(int rowIndex) {
                // Only the source cell holds the MediaDocument, so only that cell gets the HTML
                // editor. A fresh clone is built on each call so that the shared formats never
                // receive the editor.
                if (rowIndex == 0) {
                    // allow our HTML cell editor for the field list ...
                    LNCellFormat format =  LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
                    format.setCellEditor(new HTMLEditorCellEditor(uiContext, true));
                    return format;
                } else {
                    return super.getCellFormat(rowIndex);
                }
            }
        });
    }

    /**
     * @param row      the cube import row
     *
     * @return whether multiple field IDs are provided
     */
    private boolean hasMultipleFieldIds(InputDataRow row)
    {
        // Several IDs are assumed only when FieldIDs exists, is non-empty and differs from
        // FieldID. A FieldIDs value that equals FieldID is treated as a single field.
        return row.getMetaData().containsColumnNameInsecure("FieldIDs") &&
               !row.getString("FieldIDs").isEmpty() &&
               !Util.equals(row.getString("FieldIDs"), row.getString("FieldID"));
    }

    /**
     * @return the mapped multi-dimension label (if any)
     */
    private Object getMultiDimensionValue()
    {
        DimensionContainer md = assignmentSource.getFieldContainer();
        AssignmentEntry entry = md.findAssignment(dataRow.getString("FieldID"));
        // The representative of a field is cast to ConceptElement. Its dimension list is joined
        // into one string. The result is null when the field ID has no assignment.
        return entry != null ? CollectionUtil.buildListString(((ConceptElement)dimensionManager.getRepresentative(md.getDimensionType(), md.getName(), entry.getTarget())).getDimensionList()) : null;
    }

    /**
     * @return the mapped report unit label (if any)
     */
    private Object getReportUnitValue()
    {
        DimensionContainer ru = assignmentSource.getReportUnitContainer();
        String ruId = dataRow.getString("ReportUnitID");
        // Outside multi mode, an exact "*" is shown literally and not looked up. In multi mode "*"
        // goes through the assignment lookup like any other ID.
        if (!StringUtil.isEmpty(ruId) && !multiMode && ruId.equals("*")) {
            return ruId;
        } else {
            AssignmentEntry entry = ru.findAssignment(ruId);
            return entry != null ? dimensionManager.getRepresentative(ru.getDimensionType(), ru.getName(), entry.getTarget()) : null;
        }
    }

    /**
     * @return the mapped field label (if any)
     */
    private Object getFieldValue()
    {
        DimensionContainer field = assignmentSource.getFieldContainer();
        String fieldId = dataRow.getString("FieldID");
        // Unlike the report unit, any field ID containing "*" is shown literally outside multi
        // mode, not only an exact "*".
        if (!StringUtil.isEmpty(fieldId) && !multiMode && fieldId.contains("*")) {
            return fieldId;
        } else {
            AssignmentEntry entry = field.findAssignment(fieldId);
            return entry != null ? dimensionManager.getRepresentative(field.getDimensionType(), field.getName(), entry.getTarget()) : null;
        }
    }

    /**
     * @return the detail outline label (if any)
     */
    private Object getDetailOutlineValue()
    {
        DimensionContainer field = assignmentSource.getFieldContainer();
        AssignmentEntry entry = field.findAssignment(dataRow.getString("FieldID"));
        if (entry == null) {
            return null;
        }
        DetailOutlineEnum detailOut = ((ConceptElement)dimensionManager.getRepresentative(field.getDimensionType(), field.getName(), entry.getTarget())).getDetailOutline();
        // The two empty results differ. null means the field has no assignment, while Text.NIL
        // means the mapped concept has no detail outline.
        return detailOut != null ? detailOut.getNameData() : Text.NIL;
    }

    /**
     * Determines the mapped representative for the given dimension column
     *
     * @param physicalColumnName    the physical column name
     *
     * @return the identified representative (if any)
     */
    @Nullable
    private Object getDimensionValue(String physicalColumnName)
    {
        // The result is null when the column is missing or its value is empty, so the target cell
        // stays blank.
        if (!dataRow.getMetaData().containsColumnNameInsecure(physicalColumnName)) {
            return null;
        }

        DimensionContainer container = assignmentSource.getDimensionContainer(physicalColumnName);
        String val = dataRow.getString(physicalColumnName);

        if (StringUtil.isEmpty(val)) {
            return null;
        } else if (!multiMode && val.equals("*")) {
            // constant outside of multi mode
            return val;
        } else {
            // Resolution is delegated to the validator, so the mapped value shown here is resolved
            // the same way as in validation.
            return dataValidator.resolveAssignmentValue(dataRow, val, container);
        }
    }

    /**
     * Determines the mapped representative for the given custom column
     *
     * @param physicalColumnName    the physical column name
     *
     * @return the identified representative (if any)
     */
    private Object getColumnValue(String physicalColumnName)
    {
        if (!dataRow.getMetaData().containsColumnNameInsecure(physicalColumnName)) {
            return null;
        }

        // The container is chosen by the row's own TableID. Without a container for that table,
        // every column other than the "*" constant maps to null.
        DimensionContainer container = assignmentSource.getTableContainers().get(dataRow.getString("TableID"));
        String val = dataRow.getString(physicalColumnName);

        if (StringUtil.isEmpty(val)) {
            return null;
        } else if (!multiMode && val.equals("*")) {
            return val;
        } else if (container == null) {
            return null;
        } else if (physicalColumnName.equals("TableID")) {
            // the title of the root element
            return ((AbstractTaxonomyProvider) dimensionManager.getOrCreateDimensionProvider(container.getDimensionType(),
                DisplayDataFormatContextManager.toDisplayString(container.getName()))).getRootElement();
        } else {
            AssignmentEntry entry = container.findAssignment(val);
            // A non-empty value without an assignment in the table container maps to null.
            return entry != null ? dimensionManager.getRepresentative(container.getDimensionType(), container.getName(), entry.getTarget()) : null;
        }
    }
}
