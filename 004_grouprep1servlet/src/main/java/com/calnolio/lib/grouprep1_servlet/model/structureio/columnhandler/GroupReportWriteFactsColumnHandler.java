/*
 * Imports fact rows into report units. Each row names a report unit and then either a taxonomy
 * field (FieldID) or a table cell (TableID, ColumnID, RowIndex), and carries a value plus optional
 * detail columns such as account, currency, date or reconciliation ID. handleCheckedRow resolves
 * the report unit, checks its parent collection and registers it with the GroupReportFactsHandler.
 * It then hands the row to ElementWriter or TableWriter. ElementWriter.writeFact picks a writer by
 * dimensions first, then by detail outline, then by data type; a dimensioned field is mapped to
 * dimension elements and passed back through writeFact with the new key. The writers turn strings
 * into values with the static parse helpers and store them through the report unit's value
 * manager, either at the field key itself or in a detail row that they append or, for value
 * transactions, may reuse.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TableKey;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrency;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentUtil;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.etl.ReportUnitImportErrorType;
import com.calnolio.lisa.LisaDataUtils;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.MathUtil;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.summa.servlet.model.structureio.columnhandler.Column;
import com.calnolio.summa.servlet.model.structureio.columnhandler.FactsHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ObjectHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.RowContext;
import com.calnolio.summa.servlet.web.action.LNActionException;
import com.calnolio.summa.shared.SummaKeys;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ln.base_data.InvalidDataException;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.i18n.UIUnicodeBuilder;
import ln.base_data.identifier.OID;
import ln.base_data.locale.DefaultDataFormatContext;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;
import ln.base_util.StringUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Column definitions and row writer for the write-facts import. The column list given to the
 * superclass fixes which columns a row may carry. The Dim_ prefix marks dimension columns whose
 * suffix is a dimension identifier, so a dimension with identifier Region is read from the column
 * Dim_Region.
 */
public class GroupReportWriteFactsColumnHandler extends AbstractFactsColumnHandler {
    /**
     * Column holding the fact value itself. For table rows it is the only value column read, and
     * an empty value there leaves the cell untouched.
     */
    private static final String VALUE_COLUMN = "Value";
    /**
     * Transaction currency name. When set, it is resolved in the report unit's collection, and
     * that currency's decimal digits govern how TransactionValue is parsed.
     */
    private static final String TRANSACTION_CURRENCY_ID_COLUMN = "TransactionCurrencyID";
    /**
     * Amount in the transaction currency. The account-transaction and single-document writers
     * reject it when no TransactionCurrencyID is given.
     */
    private static final String TRANSACTION_VALUE_COLUMN = "TransactionValue";
    /**
     * Required for single-document fields and stored as a Name on the appended detail row.
     */
    private static final String RECONCILIATION_ID_COLUMN = "ReconciliationID";
    /**
     * Optional date for single-document fields, parsed with the DE format context. Left empty, it
     * stores Date.NIL.
     */
    private static final String TRANSACTION_DATE_COLUMN = "TransactionDate";
    /**
     * Account code. It is required for the three accounts detail outlines and optional for
     * single-document fields.
     */
    private static final String ACCOUNT_COLUMN = "Account";
    /**
     * Account name stored next to the account code. It is optional wherever it is allowed.
     */
    private static final String ACCOUNT_DESCRIPTION_COLUMN = "AccountDescription";
    /**
     * Read only by the accounts-with-shareholder writer. It is not among the columns that
     * checkRowColumnsExcept forbids, so the other writers ignore a filled value instead of
     * rejecting it.
     */
    private static final String SHAREHOLDER_ID_COLUMN = "ShareholderID";
    /**
     * Free text stored as the detail text of a single-document row.
     */
    private static final String TRANSACTION_DESCRIPTION_COLUMN = "TransactionDescription";
    /**
     * Detail text of single-item rows. It is required there, including for single-item percent
     * fields.
     */
    private static final String ITEM_DESCRIPTION_COLUMN = "ItemDescription";
    //the columns that can only be filled for certain types of detail outlines
    private static final List<String> FACT_VALUE_COLUMNS = Arrays.asList(ACCOUNT_DESCRIPTION_COLUMN, TRANSACTION_DESCRIPTION_COLUMN, ITEM_DESCRIPTION_COLUMN, VALUE_COLUMN,
            TRANSACTION_DATE_COLUMN, TRANSACTION_CURRENCY_ID_COLUMN, TRANSACTION_VALUE_COLUMN,
            RECONCILIATION_ID_COLUMN, ACCOUNT_COLUMN);
    /**
     * Prefix that, followed by a dimension identifier, names the column holding that dimension's
     * element identifier. It is passed to the superclass and also used by writeDimensionedFact to
     * build the required column names.
     */
    private static final String DIMENSION_PREFIX = "Dim_";
    /**
     * Patterns tried in this order by parseTimeOfDay, and the first that parses wins. Patterns
     * with seconds come first, so a bare hour such as "7" falls through all of them until H
     * matches.
     */
    private static final String[] TIME_FORMATS = {"H:m:s", "H:m:ss", "HH:mm:s", "HH:mm:ss", "H:m", "HH:mm", "H:mm", "HH:m", "H", "HH"};

    /**
     * columnOrder is passed on unchanged to the superclass, together with the column list and the
     * dimension prefix. Only ReportUnitID is built with the flag true. FieldID carries the FIELD
     * necessity type, and TableID, ColumnID and RowIndex carry TABLE, matching the field and table
     * paths in handleCheckedRow.
     */
    public GroupReportWriteFactsColumnHandler(List<String> columnOrder) throws LNActionException {
        // The list is an anonymous ArrayList subclass whose initializer block adds each column in
        // turn.
        super(columnOrder, new ArrayList<Column>() {
            {
                // Together with ReportUnitID_Attribute, this column is what handleCheckedRow and
                // getReportUnitOid pass to findDocumentElement to resolve the report unit.
                add(new GroupReportChangeFactsColumn("ReportUnitID", true));
                add(new GroupReportChangeFactsColumn("ReportUnitID_Attribute", false));
                add(new GroupReportChangeFactsColumn("FieldID", GroupReportChangeFactsColumn.NecessityType.FIELD));
                add(new GroupReportChangeFactsColumn(VALUE_COLUMN, false));
                add(new GroupReportChangeFactsColumn(ACCOUNT_DESCRIPTION_COLUMN, false));
                add(new GroupReportChangeFactsColumn(TRANSACTION_DESCRIPTION_COLUMN, false));
                add(new GroupReportChangeFactsColumn(ITEM_DESCRIPTION_COLUMN, false));
                add(new GroupReportChangeFactsColumn(TRANSACTION_CURRENCY_ID_COLUMN, false));
                add(new GroupReportChangeFactsColumn(TRANSACTION_VALUE_COLUMN, false));
                add(new GroupReportChangeFactsColumn(RECONCILIATION_ID_COLUMN, false));
                add(new GroupReportChangeFactsColumn(TRANSACTION_DATE_COLUMN, false));
                add(new GroupReportChangeFactsColumn(ACCOUNT_COLUMN, false));
                add(new GroupReportChangeFactsColumn(SHAREHOLDER_ID_COLUMN, false));
                // The three TABLE columns are read only by TableWriter, that is, only when FieldID
                // is empty.
                add(new GroupReportChangeFactsColumn("TableID", GroupReportChangeFactsColumn.NecessityType.TABLE));
                add(new GroupReportChangeFactsColumn("ColumnID", GroupReportChangeFactsColumn.NecessityType.TABLE));
                add(new GroupReportChangeFactsColumn("RowIndex", GroupReportChangeFactsColumn.NecessityType.TABLE));
            }
        }, DIMENSION_PREFIX);
    }

    /**
     * handleCheckedRow and getReportUnitOid cast the row's handler to GroupReportFactsHandler, so
     * this test and those casts must name the same type.
     */
    @Override
    protected boolean isCorrectHandler(ObjectHandler<?> objectHandler) {
        return objectHandler instanceof GroupReportFactsHandler;
    }

    /**
     * Processes one row. It resolves the report unit and checks that the unit's collection accepts
     * writes and matches the handler's collection. It then registers the unit and writes either a
     * field fact or a table cell.
     */
    @Override
    protected void handleCheckedRow(@NotNull RowContext<FactsHandler<?>> rowContext) throws LNActionException {
        GroupReportFactsHandler groupReportFactsHandler = (GroupReportFactsHandler) rowContext.getHandler();

        // Both strings go to findDocumentElement, which resolves the report unit. The same pair is
        // resolved again in getReportUnitOid for choice fields.
        String nameAppender = getStringValueFor("ReportUnitID", rowContext);
        String objectAttribute = getStringValueFor("ReportUnitID_Attribute", rowContext);
        AbstractInstanceDocument reportUnit = (AbstractInstanceDocument) findDocumentElement(rowContext, groupReportFactsHandler, nameAppender, objectAttribute);

        // The parent collection is taken from the resolved report unit, not from the handler.
        InstanceDocumentCollection parent = InstanceDocumentUtil.getParentCollection(reportUnit);
        // A closed collection stops the row with an error before anything is registered or
        // written.
        if (parent.getDocumentCollectionState() == SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Closed)
            throw LNActionException.createInternalError(UIText.textDE("Die Datenerfassungsmappe '%1' ist geschlossen.").param("%1", parent.getName()).build());
        // Once the handler is tied to a collection, every later report unit must belong to that
        // same collection. A handler without a collection yet accepts any.
        if (groupReportFactsHandler.getInstanceDocumentCollection() != null && !parent.equals(groupReportFactsHandler.getInstanceDocumentCollection()))
            throw LNActionException.createInternalError(UIText.textDE("Das Elternelement '%1' ist für das Element '%2' nicht zulässig!").param("%1", groupReportFactsHandler.getInstanceDocumentCollection().getName()).param("%2", Text.valueOf(nameAppender)).build());

        // Registration happens before any value is parsed. A row that later fails on its value has
        // therefore still registered its report unit and collection.
        groupReportFactsHandler.registerDocument(reportUnit);
        groupReportFactsHandler.registerDocumentCollection(reportUnit);

        // A filled FieldID selects the field path. Otherwise the row must describe a table cell
        // through TableID, ColumnID and RowIndex.
        String fieldId = getStringValueFor("FieldID", rowContext);
        if (fieldId != null) {
            new ElementWriter().writeFactForFieldId(fieldId, groupReportFactsHandler, reportUnit, rowContext);
        } else {
            new TableWriter().writeTableFact(groupReportFactsHandler, reportUnit, rowContext);
        }
    }

    /**
     * Writes facts for taxonomy fields. writeFact is the single dispatch point, and
     * writeDimensionedFact enters it a second time once the dimension elements are known.
     */
    private class ElementWriter {
        private void writeFactForFieldId(String fieldId, GroupReportFactsHandler groupReportFactsHandler,
                                         AbstractInstanceDocument reportUnit, RowContext<FactsHandler<?>> rowContext) throws LNActionException {
            // FieldID is looked up among the complete identifiers of the taxonomy cache. An
            // unknown ID raises an error naming it.
            ConceptElement fieldElement = findConceptElement(fieldId, groupReportFactsHandler.getTaxonomyCache().getCompleteIdentifierToConceptElementCacheMap());
            // The value manager belongs to this report unit and is used for both reading existing
            // values and writing new ones.
            SummaInstanceDocumentValueManager valueManager = groupReportFactsHandler.getValueManager(reportUnit);
            // The report unit is passed twice. The first argument is the document whose object ID
            // gates dimension elements; the second is the document whose collection and currency
            // feed the currency-aware writers and whose name appears in the dimension error.
            writeFact(InstanceDocumentValueManager.createFieldKey(fieldElement), reportUnit, rowContext, valueManager, reportUnit);
        }

        /**
         * Checks whether the element's cube has a row drilldown dimension while drilldown is not activated for the element.
         *
         * @param element concept element
         * @return true if the cube has a row drilldown dimension and drilldown is not activated, otherwise false.
         */

        private boolean isDrillDownNotActivated(ConceptElement element) {
            // A concept without a parent cube is never treated as having drilldown switched off.
            CubeElement cubeElement = element.getParentCube();
            return cubeElement != null && cubeElement.getRowDrillDownDimension() != null && !element.isDrilldownActivated();
        }

        /**
         * Chooses one writer per fact. An undimensioned key on a dimensioned concept goes to
         * writeDimensionedFact first. Otherwise the detail outline decides, and the data type
         * decides only when none of the listed outlines matches. A data type outside the listed
         * ones ends in an error naming the field.
         */
        private void writeFact(FieldKey fieldKey, AbstractInstanceDocument reportUnit, RowContext<FactsHandler<?>> rowContext,
                               InstanceDocumentValueManager valueManager, AbstractInstanceDocument reportUnitTransactionCurrency) throws LNActionException {

            // The concept is read back from the key, so the same method serves both the plain
            // field key and the key built from element IDs in writeDimensionedFact.
            ConceptElement fieldElement = fieldKey.getConceptElement(valueManager.getTaxonomyCache());

            // Only an ADMIN_LOCK aborts the row here. Any other lock state of the field passes on
            // to the writers.
            InstanceDocumentValueManager.LockState lockState = valueManager.isElementLockedFor(fieldElement, InstanceDocumentValueManager.LockType.CHANGE_FACTS);
            if (lockState.isElementLocked() && lockState == InstanceDocumentValueManager.LockState.ADMIN_LOCK)
                throw LNActionException.createInternalError(ReportUnitImportErrorType.NO_WRITE_PERMISSION_FOR_CONCEPT_ELEMENT.getShortDescription(Text.safeValueOf(fieldElement.getIdentifier())));

            // Computed on every call but used only by writeDimensionedFact.
            boolean isDrillDownNotActivated = isDrillDownNotActivated(fieldElement);

            // A concept with dimensions whose key has no dimension key is first mapped to one
            // element per dimension. writeDimensionedFact then calls writeFact again with a key
            // built from those element IDs.
            if (fieldElement.getDimensionList().size() > 0 && fieldKey.getDimensionKey() == null) {//dimensioned
                writeDimensionedFact(fieldKey, reportUnit, rowContext, valueManager, reportUnitTransactionCurrency, isDrillDownNotActivated);
            } else if (fieldElement.getDetailOutline() == DetailOutlineEnum.SINGLE_DOCUMENT) {
                writeSingleDocumentFact(fieldKey, rowContext, reportUnitTransactionCurrency, valueManager);
            } else if (fieldElement.getDetailOutline() == DetailOutlineEnum.VALUE_TRANSACTION) {
                writeValueTransactionFact(fieldKey, rowContext, reportUnitTransactionCurrency, valueManager);
            } else if (fieldElement.getDetailOutline() == DetailOutlineEnum.SINGLE_ITEM && fieldElement.getDataType() == DataType.PERCENT) {
                writeSingleItemPercentFact(fieldKey, rowContext, valueManager);
            } else if (fieldElement.getDetailOutline() == DetailOutlineEnum.SINGLE_ITEM) {
                writeSingleItemFact(fieldKey, rowContext, valueManager);
            } else if (fieldElement.getDetailOutline() == DetailOutlineEnum.ACCOUNTS_TRANSACTION) {
                writeAccountsTransactionFact(fieldKey, rowContext, valueManager, reportUnitTransactionCurrency);
            } else if (fieldElement.getDetailOutline() == DetailOutlineEnum.ACCOUNTS) {
                writeAccountsFact(fieldKey, rowContext, valueManager);
            } else if (fieldElement.getDetailOutline() == DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID) {
                writeAccountsShareholderFact(fieldKey, rowContext, valueManager);
            } else if (fieldElement.getDataType() == DataType.PERCENT) {
                writePercentFact(fieldKey, rowContext, valueManager);
            } else if (fieldElement.getDataType() == DataType.VALUE_IN_LOCAL_CURRENCY || fieldElement.getDataType() == DataType.DECIMAL_NUMBER) {
                writeNumberFact(fieldKey, rowContext, valueManager);
            } else if (fieldElement.getDataType() == DataType.DATE_TIME) {
                writeDateTimeFact(fieldKey, rowContext, valueManager);
            } else if (fieldElement.getDataType() == DataType.DATE) {
                writeDateFact(fieldKey, rowContext, valueManager);
            } else if (fieldElement.getDataType() == DataType.TIME) {
                writeTimeFact(fieldKey, rowContext, valueManager);
            } else if (fieldElement.getDataType() == DataType.SINGLE_LINE_TEXT || fieldElement.getDataType() == DataType.MULTI_LINE_TEXT) {
                writeTextFact(fieldKey, rowContext, valueManager);
            } else if (fieldElement.getDataType() == DataType.SINGLE_CHOICE) {
                writeSingleChoiceFact(fieldKey, rowContext, valueManager);
            } else if (fieldElement.getDataType() == DataType.MULTIPLE_CHOICE) {
                writeMultipleChoiceFact(fieldKey, rowContext, valueManager);
            } else if (fieldElement.getDataType() == DataType.TRUE_FALSE) {
                writeTrueFalseFact(fieldKey, rowContext, valueManager);
            } else {
                throw LNActionException.createInternalError(UIText.textDE("Das Feld '%1' konnte nicht bearbeitet werden, da der Typ unbekannt ist!")
                        .param("%1", Text.safeValueOf(fieldElement.getIdentifier())).build());
            }
        }

        /**
         * Maps the row's Dim_ columns to one dimension element per dimension of the concept. It
         * rejects elements that are locked, not available for the report unit, or write-protected
         * in the cube's column dimension. Unless the resulting combination is locked, it writes
         * the fact under a key built from those element IDs.
         */
        private void writeDimensionedFact(FieldKey fieldKey, AbstractInstanceDocument reportUnit, RowContext<FactsHandler<?>> rowContext,
                                          InstanceDocumentValueManager valueManager, AbstractInstanceDocument reportUnitTransactionCurrency, boolean isDrillDownNotActivated) throws LNActionException {

            // Every dimension of the concept needs its column filled. shouldBeOnlyColumn is false
            // here, so the value and detail columns are checked later, by the writer that the
            // second writeFact call reaches.
            List<String> usedColumnNames = new ArrayList<>();
            ConceptElement conceptElement = fieldKey.getConceptElement(valueManager.getTaxonomyCache());
            for (DimensionElement dimension : conceptElement.getDimensionList()) {
                usedColumnNames.add(DIMENSION_PREFIX + dimension.getIdentifier());
            }

            checkRowColumns(rowContext, conceptElement, false, usedColumnNames.toArray(new String[usedColumnNames.size()]));

            CubeElement cube = conceptElement.getParentCube();
            // Dimensioned concepts are expected to sit in a cube. The assert states this and only
            // runs when Java assertions are enabled.
            assert cube != null;

            // The column dimension is needed for the write-protection test and the drilldown
            // dimension for the default-element rule below.
            DimensionElement columnDimension = cube.getColumnDimension();
            DimensionElement drilldownDimension = cube.getRowDrillDownDimension();
            // Element IDs are collected in the order of getDimensionList, the same order in which
            // the columns were checked. That order is what createFieldKey receives.
            List mappedValueElementIds = new ArrayList<>(conceptElement.getDimensionList().size());

            for (DimensionElement dimensionElement : conceptElement.getDimensionList()) {
                DimensionElementElement keyElement;
                // When drilldown is off for this concept, the drilldown dimension always takes its
                // default element, whatever its Dim_ column holds.
                if (isDrillDownNotActivated && dimensionElement.equals(drilldownDimension)) {
                    keyElement = dimensionElement.getDefaultDimensionElementElement();
                    assert keyElement != null; //impossible
                    mappedValueElementIds.add(keyElement.getElementID());
                } else {
                    // The column value must equal an element identifier of that dimension. For
                    // example, Dim_Region = North needs an element North in dimension Region;
                    // otherwise the row fails with an error naming both.
                    String dimensionValue = getStringValueFor(DIMENSION_PREFIX + dimensionElement.getIdentifier(), rowContext);
                    keyElement = dimensionElement.getDimensionElementElementByIdentifier(dimensionValue);
                    if (keyElement == null)
                        throw LNActionException.createInternalError(UIText.textDE("Das DimensionElement '%1' konnte in der Dimension '%2' nicht gefunden werden!")
                                .param("%1", Text.safeValueOf(dimensionValue)).param("%2", Text.safeValueOf(dimensionElement.getIdentifier())).build());
                    mappedValueElementIds.add(keyElement.getElementID());
                }

                boolean restricted;
                // Any one of three conditions forbids the element. It may be locked for changing
                // facts. It may be limited to certain report units, with this unit's object ID not
                // among them. Or it may belong to the cube's column dimension and be
                // write-protected for this concept. The default drilldown element goes through the
                // same checks.
                if (valueManager.isElementLockedFor(keyElement, InstanceDocumentValueManager.LockType.CHANGE_FACTS).isElementLocked()
                        || !(keyElement.isAllInstanceDocuments() || keyElement.getInstanceDocuments().contains(OID.valueOf(reportUnit.getObjectID())))
                        || dimensionElement == columnDimension && cube.getWriteProtectionSupport().isWriteProtected(conceptElement, keyElement.getUUID())) {
                    restricted = true;
                } else {
                    restricted = false;
                }
                if (restricted)
                    throw LNActionException.createInternalError(UIText.textDE("Das Dimensionselement '%1' darf für die Berichtseinheit '%2' nicht verwendet werden.")
                            .param("%1", Text.safeValueOf(keyElement.getIdentifier()))
                            .param("%2", reportUnitTransactionCurrency.getNameData())
                            .build());
            }

            // Unlike the checks on single elements, a locked combination of elements ends the row
            // silently: nothing is written and no error is raised.
            if (valueManager.isDimensionKeyLockedFor(conceptElement, new HashSet<>(mappedValueElementIds), InstanceDocumentValueManager.LockType.CHANGE_FACTS).isElementLocked())
                return; //dimension key / element is restricted

            // The new key joins the concept's UUID with the chosen element IDs. The second
            // writeFact call then processes the value and detail columns through the writer it
            // chooses.
            FieldKey mappedElementReportUnitKey = InstanceDocumentValueManager.createFieldKey(conceptElement, mappedValueElementIds);

            writeFact(mappedElementReportUnitKey, reportUnit, rowContext, valueManager, reportUnitTransactionCurrency);
        }
    }

    /**
     * Writes a single table cell addressed by TableID, ColumnID and RowIndex, converting Value
     * according to the column's data type.
     */
    private class TableWriter {
        private void writeTableFact(GroupReportFactsHandler groupReportFactsHandler, AbstractInstanceDocument reportUnit, RowContext<FactsHandler<?>> rowContext) throws LNActionException {
            String tableId = getStringValueFor("TableID", rowContext);
            // The table is looked up by its identifier in the taxonomy cache's table map.
            TableElement tableElement = getTable(tableId, groupReportFactsHandler.getTaxonomyCache().getIdentifierToTableElementCache());
            SummaInstanceDocumentValueManager valueManager = groupReportFactsHandler.getValueManager(reportUnit);

            String columnId = getStringValueFor("ColumnID", rowContext);
            TableColumnElement columnElement = findColumn(tableElement, columnId, true);

            // Unlike fields, where only an admin lock aborts, any lock on the table column rejects
            // the row.
            if (valueManager.isElementLockedFor(columnElement, InstanceDocumentValueManager.LockType.CHANGE_FACTS).isElementLocked())
                throw LNActionException.createInternalError(ReportUnitImportErrorType.NO_WRITE_PERMISSION_FOR_TABLE_COLUMN_ELEMENT.getShortDescription(Text.safeValueOf(columnElement.getIdentifier())));

            // The lock check runs first, so a locked column fails even for a row without a value.
            // An empty Value then leaves the cell as it is.
            String valueString = getStringValueFor(VALUE_COLUMN, rowContext);
            if (valueString == null)
                return; //No value is set

            String rowIndexString = getStringValueFor("RowIndex", rowContext);
            // The assert only runs with Java assertions enabled. parseRowIndex receives the raw
            // string either way.
            assert rowIndexString != null;
            int rowIndex = parseRowIndex(rowIndexString);

            DataType dataType = columnElement.getDataType();
            assert dataType != null;

            // Decimals come from the column definition and are used only by the number and percent
            // cases.
            int decimals = InstanceDocumentEditorUtil.getDecimals(valueManager, columnElement);
            int rowCount = valueManager.read().getRowCount(tableElement);

            TableKey tableKey;
            // An index inside the table addresses an existing row. Any index at or past the end
            // addresses the row right after the last one, so with 3 rows both RowIndex 3 and
            // RowIndex 10 write to row 3.
            if (rowIndex < rowCount) {
                tableKey = InstanceDocumentValueManager.createTableKey(tableElement, columnElement, rowIndex);
            } else {
                tableKey = InstanceDocumentValueManager.createTableKey(tableElement, columnElement, rowCount);
            }
            // Stays null for data types without a case in the switch, and that null is then
            // written to the cell.
            Object value = null;

            OID groupReportOid = null;
            String groupReportId = null;
            // The report unit's ID is needed only for choice values, whose list elements may be
            // restricted to certain report units. The object ID of the resolved report unit is
            // used, whatever attribute identified it.
            if (dataType == DataType.SINGLE_CHOICE || dataType == DataType.MULTIPLE_CHOICE) {
                groupReportId = getStringValueFor("ReportUnitID", rowContext);
                groupReportOid = OID.valueOf(reportUnit.getObjectID());
            }
            // Error messages name the column by its identifier from the taxonomy, alongside the
            // TableID and RowIndex strings from the row.
            String identifier = columnElement.getIdentifier();
            switch (dataType) {
                case SINGLE_LINE_TEXT:
                case MULTI_LINE_TEXT:
                    // Text is stored as read from the row.
                    value = valueString;
                    break;
                case DATE:
                    // The table variant of the date message names the table, the column and the
                    // row index.
                    value = parseDate(valueString, dateErrorMessage(false, valueString, VALUE_COLUMN, tableId, identifier, rowIndexString));
                    break;
                case DATE_TIME:
                    // Splits the value into date and optional time, see parseDateTime.
                    value = parseDateTime(valueString, tableId, identifier, rowIndexString);
                    break;
                case TIME:
                    value = parseTimeOfDay(valueString, timeErrorMessage(false, valueString, VALUE_COLUMN, tableId, identifier, rowIndexString));
                    break;
                case SINGLE_CHOICE:
                    // The column's enumeration supplies the allowed list elements. The stored
                    // value is the element ID, not the identifier the row used.
                    value = findSelectableListElement(valueString, columnElement.getEnumeration().getSelectableListElements()
                            , notFoundErrorMessage(false, valueString, VALUE_COLUMN, tableId, identifier, rowIndexString),
                            notUsableErrorMessage(false, valueString, VALUE_COLUMN, tableId, identifier, rowIndexString, groupReportId),
                            groupReportOid).getElementID();
                    break;
                case MULTIPLE_CHOICE:
                    List foundElements = new ArrayList<>();
                    // Entries are split on commas and trimmed, so "A, B" looks up A and B. The
                    // element IDs are stored as a list in input order, repeats included.
                    String[] selectableListElementStrings = valueString.split(",");
                    for (String selectableListElementString : selectableListElementStrings) {
                        selectableListElementString = selectableListElementString.trim();
                        SelectableListElement selectableListElement = findSelectableListElement(selectableListElementString, columnElement.getEnumeration().getSelectableListElements()
                                , notFoundErrorMessage(false, selectableListElementString, VALUE_COLUMN, tableId, identifier, rowIndexString),
                                notUsableErrorMessage(false, selectableListElementString, VALUE_COLUMN, tableId, identifier, rowIndexString, groupReportId),
                                groupReportOid);
                        foundElements.add(selectableListElement.getElementID());
                    }
                    value = foundElements;
                    break;
                case TRUE_FALSE:
                    value = parseBool(valueString, UIText.textDE("Der Wert '%1' in der Spalte '%2' für die Tabelle '%3', Spalte '%4' und Zeilenindex '%5' konnte nicht in einen booleschen Wert umgewandelt werden!")
                            .param("%1", Text.safeValueOf(valueString)).param("%2", Text.safeValueOf(VALUE_COLUMN)).param("%3", Text.safeValueOf(tableId)).param("%4", Text.safeValueOf(identifier)).param("%5", Text.safeValueOf(rowIndexString)));
                    break;
                case PERCENT:
                    // An existing row adds its current long value to the parsed input before the
                    // percent scaling, while a new row starts from 0.
                    long offset = rowIndex < rowCount ? valueManager.read().getLongValue(tableKey) : 0;
                    value = parsePercentage(valueString, offset, decimals,
                            () -> numberErrorMessage(false, valueString, VALUE_COLUMN, tableId, identifier, rowIndexString));
                    break;
                case DECIMAL_NUMBER:
                case VALUE_IN_LOCAL_CURRENCY:
                    // Same offset rule as for percentages. With an existing row storing 1500 and
                    // an input parsing to mantissa 250 at these decimals, the cell receives 1750;
                    // past the end of the table the result is just 250.
                    offset = rowIndex < rowCount ? valueManager.read().getLongValue(tableKey) : 0;
                    value = parseNumberWithOffset(valueString, offset, decimals,
                            () -> numberErrorMessage(false, valueString, VALUE_COLUMN, tableId, identifier, rowIndexString));
                    break;
            }

            // The key and value computed above are written once, after the switch.
            valueManager.write().setCalculationValue(tableKey, value);
        }

        /**
         * Splits on single spaces into a date part and an optional time part. "<date> 13:45" gives
         * a date and a time, while a date alone is converted to a DateTime through DateTime.TYPE.
         * Three or more parts, as from two spaces in a row, are rejected.
         */
        private DateTime parseDateTime(String dateTimeString, String tableId, String columnId, String rowIndexString) throws LNActionException {
            String[] dateAndTimeStrings = dateTimeString.split(" ");
            if (dateAndTimeStrings.length > 2) {
                throw LNActionException.createInternalError(UIText.textDE("Der Wert '%1' in der Spalte '%2' für die Tabelle '%3', Spalte '%4' und Zeilenindex '%5' darf nur ein Leerzeichen enthalten!")
                        .param("%1", Text.safeValueOf(dateTimeString)).param("%2", Text.valueOf(VALUE_COLUMN)).param("%3", Text.safeValueOf(tableId)).param("%4", Text.safeValueOf(columnId)).param("%5", Text.safeValueOf(rowIndexString)).build());
            }
            // The date part is checked first, so a bad date is reported even when the time part is
            // also invalid.
            Date date = parseDate(dateAndTimeStrings[0], dateErrorMessage(false, dateAndTimeStrings[0], VALUE_COLUMN, tableId, columnId, rowIndexString));

            DateTime dateTime;
            if (dateAndTimeStrings.length > 1) {
                TimeOfDay time = parseTimeOfDay(dateAndTimeStrings[1], timeErrorMessage(false, dateAndTimeStrings[1], VALUE_COLUMN, tableId, columnId, rowIndexString));
                dateTime = DateTime.valueOf(date, time);
            } else
                dateTime = (DateTime) DateTime.TYPE.convert(date);
            return dateTime;
        }
    }

    /**
     * Value is the only allowed column and is required. TRUE or FALSE in any letter case maps to
     * Bool; anything else fails with a message naming the field.
     */
    private void writeTrueFalseFact(FieldKey trueFalseFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement trueFalseFieldElement = trueFalseFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumns(rowContext, trueFalseFieldElement, true, VALUE_COLUMN);

        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);
        assert valueString != null;

        UIUnicodeBuilder.ParamPart errorMessage = UIText.textDE("Der Wert '%1' in der Spalte '%2' für das Feld '%3' konnte nicht in einen booleschen Wert umgewandelt werden!")
                .param("%1", Text.safeValueOf(valueString))
                .param("%2", Text.safeValueOf(VALUE_COLUMN))
                .param("%3", Text.safeValueOf(trueFalseFieldElement.getIdentifier()));
        Bool flag = parseBool(valueString, errorMessage);

        valueManager.write().setCalculationValue(trueFalseFieldKey, flag);
    }

    /**
     * Appends a new detail row with ItemDescription as text and Value as amount. ItemDescription
     * is required, Value is optional, and every other fact column must be empty. Without Value the
     * row is written with a null amount.
     */
    private void writeSingleItemFact(FieldKey singleItemFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement singleItemFieldElement = singleItemFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumnsExcept(rowContext, singleItemFieldElement, Arrays.asList(VALUE_COLUMN), true, ITEM_DESCRIPTION_COLUMN);

        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);

        // Decimals come from the concept. Through the supplier, the error message is built only if
        // parsing fails.
        FormattedNumber valueNumber = valueString != null ? parseNumber(valueString, InstanceDocumentEditorUtil.getDecimals(valueManager, singleItemFieldKey.getConceptElement(valueManager.getTaxonomyCache())),
                () -> numberErrorMessage(true, valueString, VALUE_COLUMN, singleItemFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getIdentifier(), null, null)) : null;

        String itemDescription = getStringValueFor(ITEM_DESCRIPTION_COLUMN, rowContext);
        // The new row index equals the current row count, so each imported line adds one row: with
        // 2 existing rows, the new one is index 2.
        FieldKey newSingleItemFieldKey = InstanceDocumentValueManager.createFieldKey(singleItemFieldKey.getConceptElementUUID(), singleItemFieldKey.getDimensionKey(), valueManager.read().getDetailOutlineRowCount(singleItemFieldKey)); // appends a new detail row

        // The text is written before the amount on the same new key.
        valueManager.write().setDetailText(newSingleItemFieldKey, itemDescription);
        valueManager.write().setCalculationValue(newSingleItemFieldKey, valueNumber);
    }

    /**
     * Appends an accounts detail row. Account is required, Value and AccountDescription are
     * optional, and the other fact columns must be empty.
     */
    private void writeAccountsFact(FieldKey accountsFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement accountsFieldElement = accountsFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumnsExcept(rowContext, accountsFieldElement, Arrays.asList(VALUE_COLUMN, ACCOUNT_DESCRIPTION_COLUMN), true, ACCOUNT_COLUMN);

        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);

        FormattedNumber valueNumber = valueString != null ? parseNumber(valueString, InstanceDocumentEditorUtil.getDecimals(valueManager, accountsFieldKey.getConceptElement(valueManager.getTaxonomyCache())),
                () -> numberErrorMessage(true, valueString, VALUE_COLUMN, accountsFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getIdentifier(), null, null)) : null;

        String account = getStringValueFor(ACCOUNT_COLUMN, rowContext);
        String accountDescription = getStringValueFor(ACCOUNT_DESCRIPTION_COLUMN, rowContext);

        DebitCreditEnum debitCredit = accountsFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDebitCredit();
        assert debitCredit != null;

        // As with the other detail outlines, the row index is the current count, so repeated lines
        // for one account produce separate rows.
        FieldKey newAccountsFieldKey = InstanceDocumentValueManager.createFieldKey(accountsFieldKey.getConceptElementUUID(), accountsFieldKey.getDimensionKey(), valueManager.read().getDetailOutlineRowCount(accountsFieldKey));
        valueManager.write().setDetailAccountCode(newAccountsFieldKey, account);
        valueManager.write().setDetailAccountName(newAccountsFieldKey, accountDescription);

        valueManager.write().setCalculationValue(newAccountsFieldKey, valueNumber);
    }

    /**
     * Appends an accounts row with a shareholder ID. Account is required; Value,
     * AccountDescription and ShareholderID are optional; the remaining fact columns must be empty.
     */
    private void writeAccountsShareholderFact(FieldKey accountsShareholderFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement accountsShareholderFieldElement = accountsShareholderFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumnsExcept(rowContext, accountsShareholderFieldElement, Arrays.asList(VALUE_COLUMN, ACCOUNT_DESCRIPTION_COLUMN, SHAREHOLDER_ID_COLUMN), true, ACCOUNT_COLUMN);
        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);

        FormattedNumber valueNumber = valueString != null ? parseNumber(valueString, InstanceDocumentEditorUtil.getDecimals(valueManager, accountsShareholderFieldKey.getConceptElement(valueManager.getTaxonomyCache())),
                () -> numberErrorMessage(true, valueString, VALUE_COLUMN, accountsShareholderFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getIdentifier(), null, null)) : null;

        String account = getStringValueFor(ACCOUNT_COLUMN, rowContext);
        String accountDescription = getStringValueFor(ACCOUNT_DESCRIPTION_COLUMN, rowContext);
        // A missing ShareholderID is passed on as null and written after the amount.
        String shareholderId = getStringValueFor(SHAREHOLDER_ID_COLUMN, rowContext);

        DebitCreditEnum debitCredit = accountsShareholderFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDebitCredit();
        assert debitCredit != null;

        FieldKey newAccountsShareholderKey = InstanceDocumentValueManager.createFieldKey(accountsShareholderFieldKey.getConceptElementUUID(), accountsShareholderFieldKey.getDimensionKey(), valueManager.read().getDetailOutlineRowCount(accountsShareholderFieldKey));
        valueManager.write().setDetailAccountCode(newAccountsShareholderKey, account);
        valueManager.write().setDetailAccountName(newAccountsShareholderKey, accountDescription);

        valueManager.write().setCalculationValue(newAccountsShareholderKey, valueNumber);
        valueManager.write().setDetailShareholderID(newAccountsShareholderKey, shareholderId);
    }

    /**
     * Appends an accounts row that may also carry a transaction currency and amount. Account is
     * required; Value, AccountDescription, TransactionCurrencyID and TransactionValue are
     * optional; the other fact columns must be empty.
     */
    private void writeAccountsTransactionFact(FieldKey accountsTransactionFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager, AbstractInstanceDocument reportUnitTransactionCurrency) throws LNActionException {
        ConceptElement accountsTransactionFieldElement = accountsTransactionFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumnsExcept(rowContext, accountsTransactionFieldElement, Arrays.asList(VALUE_COLUMN, TRANSACTION_CURRENCY_ID_COLUMN, TRANSACTION_VALUE_COLUMN, ACCOUNT_DESCRIPTION_COLUMN), true, ACCOUNT_COLUMN);
        String account = getStringValueFor(ACCOUNT_COLUMN, rowContext);
        String accountDescription = getStringValueFor(ACCOUNT_DESCRIPTION_COLUMN, rowContext);

        // The raw column string is wrapped as a Name, and its NIL test below decides whether a
        // transaction currency was given.
        Name currencyName = Name.safeValueOf(getStringValueFor(TRANSACTION_CURRENCY_ID_COLUMN, rowContext));
        String transactionValue = getStringValueFor(TRANSACTION_VALUE_COLUMN, rowContext);

        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);

        // Value uses the concept's decimals here, whereas the single-document and
        // value-transaction writers use the report unit currency's decimal digits.
        FormattedNumber valueNumber = valueString != null ? parseNumber(valueString, InstanceDocumentEditorUtil.getDecimals(valueManager, accountsTransactionFieldKey.getConceptElement(valueManager.getTaxonomyCache())),
                () -> numberErrorMessage(true, valueString, VALUE_COLUMN, accountsTransactionFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getIdentifier(), null, null)) : null;

        // a transaction value requires a transaction currency
        InstanceDocumentCollection documentCollection = InstanceDocumentUtil.getParentCollection(reportUnitTransactionCurrency);
        // Currency of the report unit itself. It is used only for comparison with the transaction
        // currency.
        InstanceDocumentCurrency instanceDocumentCurrency = documentCollection.getCurrency(reportUnitTransactionCurrency.getCurrencyIdentifier());
        InstanceDocumentCurrency transactionDocumentCurrency = null;
        FormattedNumber transactionValueNumber = null;

        // A transaction amount without a currency is an error. A currency without an amount stores
        // just the currency. With both, the amount is parsed with that currency's decimal digits.
        if (currencyName.isNIL() && !StringUtil.isEmpty(transactionValue))
            throw LNActionException.createInternalError(UIText.textDE("Ist ein Wert in der Spalte '%1' gesetzt, muss auch ein Wert in der Spalte '%2' gesetzt sein!").param("%1", Text.valueOf(TRANSACTION_VALUE_COLUMN)).param("%2", Text.valueOf(TRANSACTION_CURRENCY_ID_COLUMN)).build());
        else if (!currencyName.isNIL()) {
            // The currency name is resolved within the report unit's own collection.
            transactionDocumentCurrency = GroupReportElementHandler.getCurrencyByNameThrowException(documentCollection, currencyName);
            transactionValueNumber = transactionValue != null ? parseNumber(transactionValue, transactionDocumentCurrency.getDecimalDigits(),
                    () -> numberErrorMessage(true, transactionValue, TRANSACTION_VALUE_COLUMN, accountsTransactionFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getIdentifier(), null, null)) : null;
            // When the transaction currency is the report unit's own currency, Value and
            // TransactionValue must agree if both are given.
            checkSameCurrencyValues(valueNumber, transactionValueNumber, instanceDocumentCurrency, transactionDocumentCurrency);
        }
        FieldKey newAccountsTransactionFieldKey = InstanceDocumentValueManager.createFieldKey(accountsTransactionFieldKey.getConceptElementUUID(), accountsTransactionFieldKey.getDimensionKey(), valueManager.read().getDetailOutlineRowCount(accountsTransactionFieldKey));
        valueManager.write().setDetailAccountCode(newAccountsTransactionFieldKey, account);
        valueManager.write().setDetailAccountName(newAccountsTransactionFieldKey, accountDescription);
        // The currency is stored as a container built with the collection's conversion map and
        // group currency. Without a transaction currency, null is stored.
        valueManager.write().setDetailTransactionCurrency(newAccountsTransactionFieldKey, transactionDocumentCurrency != null ? transactionDocumentCurrency.createContainer(documentCollection.getCurrencyConversionMap(), documentCollection.getGroupCurrency()) : null);
        valueManager.write().setCalculationValue(newAccountsTransactionFieldKey, valueNumber);
        // The transaction amount is written only when present, after the main amount.
        if (transactionValueNumber != null)
            valueManager.write().setDetailTransactionCurrencyCalculationValue(newAccountsTransactionFieldKey, transactionValueNumber);
    }

    /**
     * Appends a single-document row. ReconciliationID is required; Value, TransactionCurrencyID,
     * TransactionValue, TransactionDescription, TransactionDate, Account and AccountDescription
     * are optional; only ItemDescription must stay empty.
     */
    private void writeSingleDocumentFact(FieldKey singleDocumentFieldKey, RowContext<FactsHandler<?>> rowContext, AbstractInstanceDocument reportUnitTransactionCurrency, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement singleDocumentFieldElement = singleDocumentFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumnsExcept(rowContext, singleDocumentFieldElement, Arrays.asList(VALUE_COLUMN, TRANSACTION_CURRENCY_ID_COLUMN, TRANSACTION_VALUE_COLUMN, TRANSACTION_DESCRIPTION_COLUMN, TRANSACTION_DATE_COLUMN, ACCOUNT_COLUMN, ACCOUNT_DESCRIPTION_COLUMN), true, RECONCILIATION_ID_COLUMN);

        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);

        Name reconciliationId = Name.safeValueOf(getStringValueFor(RECONCILIATION_ID_COLUMN, rowContext));
        String transactionDescription = getStringValueFor(TRANSACTION_DESCRIPTION_COLUMN, rowContext);
        Name currencyName = Name.safeValueOf(getStringValueFor(TRANSACTION_CURRENCY_ID_COLUMN, rowContext));
        String transactionValue = getStringValueFor(TRANSACTION_VALUE_COLUMN, rowContext);
        String transactionDateString = getStringValueFor(TRANSACTION_DATE_COLUMN, rowContext);
        String account = getStringValueFor(ACCOUNT_COLUMN, rowContext);
        String accountDescription = getStringValueFor(ACCOUNT_DESCRIPTION_COLUMN, rowContext);

        InstanceDocumentCollection documentCollection = InstanceDocumentUtil.getParentCollection(reportUnitTransactionCurrency);
        InstanceDocumentCurrency instanceDocumentCurrency = documentCollection.getCurrency(reportUnitTransactionCurrency.getCurrencyIdentifier());
        FormattedNumber valueNumber = null, transactionValueNumber = null;
        InstanceDocumentCurrency transactionDocumentCurrency = null;

        // Value is parsed with the report unit currency's decimal digits, not the concept's.
        if (valueString != null)
            valueNumber = parseNumber(valueString, instanceDocumentCurrency.getDecimalDigits(),
                    () -> numberErrorMessage(true, valueString, VALUE_COLUMN, singleDocumentFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getIdentifier(), null, null));
        // Same currency rules as for account transactions: an amount needs a currency, and equal
        // currencies require equal amounts.
        if (currencyName.isNIL() && !StringUtil.isEmpty(transactionValue))
            throw LNActionException.createInternalError(UIText.textDE("Ist ein Wert in der Spalte '%1' gesetzt, muss auch ein Wert in der Spalte '%2' gesetzt sein!").param("%1", Text.valueOf(TRANSACTION_VALUE_COLUMN)).param("%2", Text.valueOf(TRANSACTION_CURRENCY_ID_COLUMN)).build());
        else if (!currencyName.isNIL()) {
            transactionDocumentCurrency = GroupReportElementHandler.getCurrencyByNameThrowException(documentCollection, currencyName);
            transactionValueNumber = transactionValue != null ? parseNumber(transactionValue, transactionDocumentCurrency.getDecimalDigits(),
                    () -> numberErrorMessage(true, transactionValue, TRANSACTION_VALUE_COLUMN, singleDocumentFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getIdentifier(), null, null)) : null;
            checkSameCurrencyValues(valueNumber, transactionValueNumber, instanceDocumentCurrency, transactionDocumentCurrency);
        }
        // An empty or missing TransactionDate leaves Date.NIL, which is still written to the row.
        Date date = Date.NIL;
        if (!StringUtil.isEmpty(transactionDateString)) {
            date = parseDate(transactionDateString, dateErrorMessage(true, transactionDateString, TRANSACTION_DATE_COLUMN, singleDocumentFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getIdentifier(), null, null));
        }

        // Every detail setter below targets this one new row, appended at the current row count.
        FieldKey newSingleDocumentFieldKey = InstanceDocumentValueManager.createFieldKey(singleDocumentFieldKey.getConceptElementUUID(), singleDocumentFieldKey.getDimensionKey(), valueManager.read().getDetailOutlineRowCount(singleDocumentFieldKey));
        valueManager.write().setDetailReconciliationID(newSingleDocumentFieldKey, reconciliationId);
        valueManager.write().setDetailAccountCode(newSingleDocumentFieldKey, account);
        valueManager.write().setDetailAccountName(newSingleDocumentFieldKey, accountDescription);
        valueManager.write().setDetailTransactionCurrency(newSingleDocumentFieldKey, transactionDocumentCurrency != null ? transactionDocumentCurrency.createContainer(documentCollection.getCurrencyConversionMap(), documentCollection.getGroupCurrency()) : null);
        valueManager.write().setCalculationValue(newSingleDocumentFieldKey, valueNumber);
        if (transactionValueNumber != null)
            valueManager.write().setDetailTransactionCurrencyCalculationValue(newSingleDocumentFieldKey, transactionValueNumber);
        valueManager.write().setDetailDate(newSingleDocumentFieldKey, date);
        valueManager.write().setDetailText(newSingleDocumentFieldKey, transactionDescription);
    }

    /**
     * Writes a fact with the detail outline VALUE_TRANSACTION. If an existing detail row has the
     * same transaction currency, that row is overwritten. Otherwise, a new row is appended.
     *
     * @param valueTransactionFieldKey        the key of the field to write
     * @param rowContext                      row context of the current line
     * @param reportUnitTransactionCurrency   the report unit document whose collection and currency are used
     * @param valueManager                    the value manager to read and write the facts of the report unit
     */
    private void writeValueTransactionFact(FieldKey valueTransactionFieldKey, RowContext<FactsHandler<?>> rowContext, AbstractInstanceDocument reportUnitTransactionCurrency, InstanceDocumentValueManager valueManager) throws LNActionException {
        // TransactionCurrencyID is required, Value and TransactionValue are optional, and any
        // other fact column must be empty.
        ConceptElement valueTransactionFieldElement = valueTransactionFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumnsExcept(rowContext, valueTransactionFieldElement, Arrays.asList(VALUE_COLUMN, TRANSACTION_VALUE_COLUMN), true, TRANSACTION_CURRENCY_ID_COLUMN);

        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);

        Name currencyName = Name.safeValueOf(getStringValueFor(TRANSACTION_CURRENCY_ID_COLUMN, rowContext));
        String transactionValue = getStringValueFor(TRANSACTION_VALUE_COLUMN, rowContext);

        InstanceDocumentCollection documentCollection = InstanceDocumentUtil.getParentCollection(reportUnitTransactionCurrency);
        InstanceDocumentCurrency instanceDocumentCurrency = documentCollection.getCurrency(reportUnitTransactionCurrency.getCurrencyIdentifier());

        // The main amount uses the report unit currency's decimal digits.
        FormattedNumber valueNumber = valueString != null ? parseNumber(valueString, instanceDocumentCurrency.getDecimalDigits(),
                () -> numberErrorMessage(true, valueString, VALUE_COLUMN, valueTransactionFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getIdentifier(), null, null)) : null;
        FormattedNumber transactionValueNumber = null;

        InstanceDocumentCurrency transactionDocumentCurrency = null;
        // -1 means that no existing row with this currency has been found yet.
        int rowIndexToChange = -1;
        if (!currencyName.isNIL()) {
            transactionDocumentCurrency = GroupReportElementHandler.getCurrencyByNameThrowException(documentCollection, currencyName);
            transactionValueNumber = transactionValue != null ? parseNumber(transactionValue, transactionDocumentCurrency.getDecimalDigits(),
                    () -> numberErrorMessage(true, transactionValue, TRANSACTION_VALUE_COLUMN, valueTransactionFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getIdentifier(), null, null)) : null;

            checkSameCurrencyValues(valueNumber, transactionValueNumber, instanceDocumentCurrency, transactionDocumentCurrency);
            // look for an existing detail row with the same transaction currency
            for (int rowIndex = 0; rowIndex < valueManager.read().getDetailOutlineRowCount(valueTransactionFieldKey); rowIndex++) {
                FieldKey fieldKeyRow = InstanceDocumentValueManager.createFieldKey(valueTransactionFieldKey.getConceptElementUUID(), valueTransactionFieldKey.getDimensionKey(), rowIndex);
                com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency detailTransactionCurrency = valueManager.read().getDetailTransactionCurrency(fieldKeyRow);
                if (detailTransactionCurrency != null && detailTransactionCurrency.getCurrencyID().equals(transactionDocumentCurrency.getIdentifier())) {
                    rowIndexToChange = rowIndex;
                    break;
                }
            }
        }
        int rowIndex;
        if (rowIndexToChange != -1)
            rowIndex = rowIndexToChange;
        else
            rowIndex = valueManager.read().getDetailOutlineRowCount(valueTransactionFieldKey); // To append a new row

        FieldKey newValueTransactionFieldKey = InstanceDocumentValueManager.createFieldKey(valueTransactionFieldKey.getConceptElementUUID(), valueTransactionFieldKey.getDimensionKey(), rowIndex);

        // On a reused row, the currency container and amount are replaced. Its transaction amount
        // is replaced only when TransactionValue is given; otherwise the earlier one stays.
        valueManager.write().setDetailTransactionCurrency(newValueTransactionFieldKey, transactionDocumentCurrency != null ? transactionDocumentCurrency.createContainer(documentCollection.getCurrencyConversionMap(), documentCollection.getGroupCurrency()) : null);
        valueManager.write().setCalculationValue(newValueTransactionFieldKey, valueNumber);
        if (transactionValueNumber != null)
            valueManager.write().setDetailTransactionCurrencyCalculationValue(newValueTransactionFieldKey, transactionValueNumber);
    }

    /**
     * Appends a percent item row. Value and ItemDescription are both required, and all other fact
     * columns must be empty. Unlike writePercentFact, no stored value is added to the input.
     */
    private void writeSingleItemPercentFact(FieldKey singleItemPercentFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement singleItemFieldElement = singleItemPercentFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumns(rowContext, singleItemFieldElement, true, VALUE_COLUMN, ITEM_DESCRIPTION_COLUMN);

        String itemDescription = getStringValueFor(ITEM_DESCRIPTION_COLUMN, rowContext);
        // Percent signs are removed wherever they appear, so "12.5%" and "12.5" parse alike.
        String valueString = getStringValueFor(VALUE_COLUMN, rowContext).replace("%", "");
        FormattedNumber valueNumber = parseNumber(valueString, InstanceDocumentEditorUtil.getDecimals(valueManager, singleItemPercentFieldKey.getConceptElement(valueManager.getTaxonomyCache())),
                () -> numberErrorMessage(true, valueString, VALUE_COLUMN, singleItemPercentFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getIdentifier(), null, null));
        // The mantissa is kept and two decimals are added, which divides the read-out value by
        // 100. A number read as 12.50 at 2 decimals reads as 0.1250 at 4.
        PercentageNumber percentageNumber = new PercentageNumber(valueNumber.longValue(), valueNumber.getDecimals() + 2, false, false);

        // The row index is the current row count, so every line adds a new item row.
        FieldKey newSingleItemFieldKey = InstanceDocumentValueManager.createFieldKey(singleItemPercentFieldKey.getConceptElementUUID(), singleItemPercentFieldKey.getDimensionKey(), valueManager.read().getDetailOutlineRowCount(singleItemPercentFieldKey));
        valueManager.write().setDetailText(newSingleItemFieldKey, itemDescription);
        valueManager.write().setCalculationValue(newSingleItemFieldKey, percentageNumber);
    }

    /**
     * Value is required and must be the only fact column. The written percentage is the field's
     * stored long value plus the parsed input, scaled as in parsePercentage.
     */
    private void writePercentFact(FieldKey percentFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement percentFieldElement = percentFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumns(rowContext, percentFieldElement, true, VALUE_COLUMN);

        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);

        PercentageNumber valueNumber = parsePercentage(valueString, valueManager.read().getLongValue(percentFieldKey), InstanceDocumentEditorUtil.getDecimals(valueManager, percentFieldKey.getConceptElement(valueManager.getTaxonomyCache())),
                () -> numberErrorMessage(true, valueString, VALUE_COLUMN, percentFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getIdentifier(), null, null));
        valueManager.write().setCalculationValue(percentFieldKey, valueNumber);
    }

    /**
     * Value is required and must be the only fact column. It is parsed with the DE format context
     * and stored as a Date at the field key.
     */
    private void writeDateFact(FieldKey dateFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement dateFieldElement = dateFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumns(rowContext, dateFieldElement, true, VALUE_COLUMN);

        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);

        Date valueDate = parseDate(valueString, dateErrorMessage(true, valueString, VALUE_COLUMN, dateFieldElement.getIdentifier(), null, null));
        valueManager.write().setCalculationValue(dateFieldKey, valueDate);
    }

    /**
     * Value is required and must be the only fact column. It is parsed by parseTimeOfDay and
     * stored as a TimeOfDay at the field key.
     */
    private void writeTimeFact(FieldKey dateFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement dateFieldElement = dateFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumns(rowContext, dateFieldElement, true, VALUE_COLUMN);

        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);

        TimeOfDay valueTime = parseTimeOfDay(valueString, timeErrorMessage(true, valueString, VALUE_COLUMN, dateFieldElement.getIdentifier(), null, null));
        valueManager.write().setCalculationValue(dateFieldKey, valueTime);
    }

    /**
     * Same split rule as TableWriter.parseDateTime: one space separates date and time, more spaces
     * are rejected, and a date alone is converted through DateTime.TYPE.
     */
    private void writeDateTimeFact(FieldKey dateTimeFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement dateTimeFieldElement = dateTimeFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumns(rowContext, dateTimeFieldElement, true, VALUE_COLUMN);

        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);

        String[] dateAndTimeStrings = valueString.split(" ");
        if (dateAndTimeStrings.length > 2)
            throw LNActionException.createInternalError(UIText.textDE("Der Wert '%1' in der Spalte '%2' für das Feld '%3' darf nur ein Leerzeichen enthalten!")
                    .param("%1", Text.safeValueOf(valueString)).param("%2", Text.valueOf(VALUE_COLUMN)).param("%3", Text.safeValueOf(dateTimeFieldElement.getIdentifier())).build());

        Date valueDate = parseDate(dateAndTimeStrings[0], dateErrorMessage(true, dateAndTimeStrings[0], VALUE_COLUMN, dateTimeFieldElement.getIdentifier(), null, null));
        // The date-only DateTime is built first and replaced when a time part follows.
        DateTime dateTime = (DateTime) DateTime.TYPE.convert(valueDate);
        if (dateAndTimeStrings.length > 1) {
            TimeOfDay valueTime = parseTimeOfDay(dateAndTimeStrings[1], timeErrorMessage(true, dateAndTimeStrings[1], VALUE_COLUMN, dateTimeFieldElement.getIdentifier(), null, null));
            dateTime = DateTime.valueOf(valueDate, valueTime);
        }
        valueManager.write().setCalculationValue(dateTimeFieldKey, dateTime);
    }

    /**
     * Value is required and must be the only fact column. It is stored without conversion.
     */
    private void writeTextFact(FieldKey textFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement textFieldElement = textFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumns(rowContext, textFieldElement, true, VALUE_COLUMN);

        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);
        valueManager.write().setCalculationValue(textFieldKey, valueString);
    }

    /**
     * Value must exactly match one identifier of the field's selected enumeration and be usable
     * for the report unit. The element ID is what is stored.
     */
    private void writeSingleChoiceFact(FieldKey singleChoiceFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement singleChoiceFieldElement = singleChoiceFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumns(rowContext, singleChoiceFieldElement, true, VALUE_COLUMN);

        // The raw ReportUnitID string is used only to name the unit in the not-usable message.
        String groupReportId = getStringValueFor("ReportUnitID", rowContext);
        // The object ID of the resolved report unit is used, whatever attribute identified it.
        OID groupReportOid = getReportUnitOid(rowContext);
        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);
        SelectableListElement selectableListElement = findSelectableListElement(valueString, singleChoiceFieldElement.getSelectedEnum().getSelectableListElements(),
                notFoundErrorMessage(true, valueString, VALUE_COLUMN, singleChoiceFieldElement.getIdentifier(), null, null),
                notUsableErrorMessage(true, valueString, VALUE_COLUMN, singleChoiceFieldElement.getIdentifier(), null, null, groupReportId),
                groupReportOid);
        valueManager.write().setCalculationValue(singleChoiceFieldKey, selectableListElement.getElementID());
    }

    /**
     * Value holds comma-separated identifiers, each trimmed before lookup. The element IDs are
     * stored as one list in input order. The error messages quote each entry before trimming.
     */
    private void writeMultipleChoiceFact(FieldKey multipleChoiceFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement multipleChoiceFieldElement = multipleChoiceFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumns(rowContext, multipleChoiceFieldElement, true, VALUE_COLUMN);

        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);
        List foundElements = new ArrayList<>();
        String groupReportId = getStringValueFor("ReportUnitID", rowContext);
        // The report unit is resolved once more to get the object ID for the usability check of
        // each entry.
        OID groupReportOid = getReportUnitOid(rowContext);
        String[] selectableListElementStrings = valueString.split(",");
        for (String selectableListElementString : selectableListElementStrings) {
            SelectableListElement selectableListElement = findSelectableListElement(selectableListElementString.trim(), multipleChoiceFieldElement.getSelectedEnum().getSelectableListElements(),
                    notFoundErrorMessage(true, selectableListElementString, VALUE_COLUMN, multipleChoiceFieldElement.getIdentifier(), null, null),
                    notUsableErrorMessage(true, selectableListElementString, VALUE_COLUMN, multipleChoiceFieldElement.getIdentifier(), null, null, groupReportId),
                    groupReportOid);
            foundElements.add(selectableListElement.getElementID());
        }
        valueManager.write().setCalculationValue(multipleChoiceFieldKey, foundElements);
    }

    /**
     * Value is required and must be the only fact column. The parsed amount is added to the
     * field's current long value: a stored 1000 plus a parsed mantissa of 500 writes 1500.
     */
    private void writeNumberFact(FieldKey numberFieldKey, RowContext<FactsHandler<?>> rowContext, InstanceDocumentValueManager valueManager) throws LNActionException {
        ConceptElement numberFieldElement = numberFieldKey.getConceptElement(valueManager.getTaxonomyCache());
        checkRowColumns(rowContext, numberFieldElement, true, VALUE_COLUMN);

        String valueString = getStringValueFor(VALUE_COLUMN, rowContext);
        FormattedNumber valueNumber = parseNumberWithOffset(valueString, valueManager.read().getLongValue(numberFieldKey),
                InstanceDocumentEditorUtil.getDecimals(valueManager, numberFieldKey.getConceptElement(valueManager.getTaxonomyCache())),
                () -> numberErrorMessage(true, valueString, VALUE_COLUMN, numberFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getIdentifier(), null, null));
        valueManager.write().setCalculationValue(numberFieldKey, valueNumber);
    }

    /**
     * Parses through Date.TYPE with the DE format context. An InvalidDataException becomes an
     * LNActionException carrying the prepared message.
     */
    @NotNull
    private static Date parseDate(String dateString, UIUnicodeBuilder.ParamPart errorMessage) throws LNActionException {
        Date valueDate;
        try {
            valueDate = (Date) Date.TYPE.parse(Text.safeValueOf(dateString), DefaultDataFormatContext.DE);
        } catch (InvalidDataException e) {
            throw LNActionException.createInternalError(errorMessage.build());
        }
        return valueDate;
    }

    @NotNull
    private static TimeOfDay parseTimeOfDay(String valueString, UIUnicodeBuilder.ParamPart errorMessage) throws LNActionException {
        // Parentheses are stripped first, so "(14:05)" is read as "14:05". That string then fails
        // the four patterns with seconds and matches H:m.
        Pattern p = Pattern.compile("\\(|\\)");
        Matcher m = p.matcher(valueString);
        valueString = m.replaceAll("");
        for (String format : TIME_FORMATS) {
            // Each pattern gets its own SimpleDateFormat. A ParseException moves on to the next
            // pattern, and only when all ten fail is the error thrown.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            try {
                return LisaDataUtils.toTimeOfDay(simpleDateFormat.parse(valueString));
            } catch (ParseException e) {
                // try the next format
            }
        }
        throw LNActionException.createInternalError(errorMessage.build());
    }

    /**
     * Accepts exactly TRUE or FALSE, ignoring letter case. Values such as "1" or "yes" raise the
     * given error.
     */
    private static Bool parseBool(String valueString, UIUnicodeBuilder.ParamPart errorMessage) throws LNActionException {
        Bool flag;
        if (valueString.equalsIgnoreCase("TRUE"))
            flag = Bool.TRUE;
        else if (valueString.equalsIgnoreCase("FALSE"))
            flag = Bool.FALSE;
        else
            throw LNActionException.createInternalError(errorMessage.build());
        return flag;
    }

    /**
     * Prepares, without building, the message for a list element that the report unit may not use.
     * field=true gives the field wording with fieldId. false gives the table wording, where
     * fieldId carries the table ID and columnId and rowIndex complete the location.
     */
    @NotNull
    private static UIUnicodeBuilder.ParamPart notUsableErrorMessage(boolean field, String valueString, String column, String fieldId, String columnId, String rowIndex, String groupReportId) {
        return field ? UIText.textDE("Der Wert '%1' in der Spalte '%2' für das Feld '%3' darf in der Berichtseinheit '%4' nicht verwendet werden!")
                .param("%1", Text.safeValueOf(valueString)).param("%2", Text.valueOf(column)).param("%3", Text.safeValueOf(fieldId)).param("%4", Text.safeValueOf(groupReportId))
                : UIText.textDE("Der Wert '%1' in der Spalte '%2' für die Tabelle '%3', Spalte '%4' und Zeilenindex '%5' darf in der Berichtseinheit '%6' nicht verwendet werden!")
                .param("%1", Text.safeValueOf(valueString)).param("%2", Text.valueOf(column)).param("%3", Text.safeValueOf(fieldId))
                .param("%4", Text.safeValueOf(columnId)).param("%5", Text.safeValueOf(rowIndex)).param("%6", Text.safeValueOf(groupReportId));
    }

    /**
     * Same field/table split as notUsableErrorMessage, for an identifier missing from the list.
     * The message is built only when thrown.
     */
    @NotNull
    private static UIUnicodeBuilder.ParamPart notFoundErrorMessage(boolean field, String valueString, String column, String fieldId, String columnId, String rowIndex) {
        return field ? UIText.textDE("Der Wert '%1' in der Spalte '%2' für das Feld '%3' konnte nicht gefunden werden!")
                .param("%1", Text.safeValueOf(valueString)).param("%2", Text.valueOf(column)).param("%3", Text.safeValueOf(fieldId))
                : UIText.textDE("Der Wert '%1' in der Spalte '%2' für die Tabelle '%3', Spalte '%4' und Zeilenindex '%5' konnte nicht gefunden werden!")
                .param("%1", Text.safeValueOf(valueString)).param("%2", Text.valueOf(column)).param("%3", Text.safeValueOf(fieldId))
                .param("%4", Text.safeValueOf(columnId)).param("%5", Text.safeValueOf(rowIndex));
    }

    /**
     * Same field/table split, for values BigDecimal cannot read. Callers wrap it in a supplier, so
     * it is created only on failure.
     */
    @NotNull
    private static UIUnicodeBuilder.ParamPart numberErrorMessage(boolean field, String valueString, String column, String fieldId, String columnId, String rowIndex) {
        return field ?
                UIText.textDE("Der Wert '%1' in der Spalte '%2' für das Feld '%3' konnte nicht in eine Zahl umgewandelt werden!")
                        .param("%1", Text.safeValueOf(valueString)).param("%2", Text.safeValueOf(column)).param("%3", Text.safeValueOf(fieldId))
                : UIText.textDE("Der Wert '%1' in der Spalte '%2' für die Tabelle '%3', Spalte '%4' und Zeilenindex '%5' konnte nicht in eine Zahl umgewandelt werden!")
                .param("%1", Text.safeValueOf(valueString)).param("%2", Text.safeValueOf(column)).param("%3", Text.safeValueOf(fieldId))
                .param("%4", Text.safeValueOf(columnId)).param("%5", Text.safeValueOf(rowIndex));
    }

    /**
     * Same field/table split, for dates that Date.TYPE rejects. It also serves the date part of
     * date-time values.
     */
    @NotNull
    private static UIUnicodeBuilder.ParamPart dateErrorMessage(boolean field, String valueString, String column, String fieldId, String columnId, String rowIndex) {
        return field ? UIText.textDE("Der Wert '%1' in der Spalte '%2' für das Feld '%3' konnte nicht in ein Datum umgewandelt werden!")
                .param("%1", Text.safeValueOf(valueString)).param("%2", Text.safeValueOf(column)).param("%3", Text.safeValueOf(fieldId))
                : UIText.textDE("Der Wert '%1' in der Spalte '%2' für die Tabelle '%3', Spalte '%4' und Zeilenindex '%5' konnte nicht in ein Datum umgewandelt werden!")
                .param("%1", Text.safeValueOf(valueString)).param("%2", Text.safeValueOf(column)).param("%3", Text.safeValueOf(fieldId))
                .param("%4", Text.safeValueOf(columnId)).param("%5", Text.safeValueOf(rowIndex));
    }

    /**
     * Same field/table split, for strings that none of the TIME_FORMATS patterns parses.
     */
    @NotNull
    private static UIUnicodeBuilder.ParamPart timeErrorMessage(boolean field, String valueString, String column, String fieldId, String columnId, String rowIndex) {
        return field ? UIText.textDE("Der Wert '%1' in der Spalte '%2' für das Feld '%3' konnte nicht in eine Uhrzeit umgewandelt werden!")
                .param("%1", Text.safeValueOf(valueString)).param("%2", Text.valueOf(column)).param("%3", Text.safeValueOf(fieldId))
                : UIText.textDE("Der Wert '%1' in der Spalte '%2' für die Tabelle '%3', Spalte '%4' und Zeilenindex '%5' konnte nicht in eine Uhrzeit umgewandelt werden!")
                .param("%1", Text.safeValueOf(valueString)).param("%2", Text.valueOf(column)).param("%3", Text.safeValueOf(fieldId))
                .param("%4", Text.safeValueOf(columnId)).param("%5", Text.safeValueOf(rowIndex));
    }

    /**
     * Finds the first element whose identifier equals the string exactly, with letter case
     * significant. No match throws notFoundMessage. A match limited to report units that do not
     * include groupReportOId throws notUsableMessage. An element open to all instance documents
     * passes whatever the OID is.
     */
    @NotNull
    private static SelectableListElement findSelectableListElement(String selectableListElementString, List<SelectableListElement> selectableListElementList,
                                                                   UIUnicodeBuilder.ParamPart notFoundMessage, UIUnicodeBuilder.ParamPart notUsableMessage, OID groupReportOId) throws LNActionException {
        SelectableListElement foundSelectableListElement = null;
        for (SelectableListElement selectableListElement : selectableListElementList) {
            if (selectableListElement.getIdentifier().equals(selectableListElementString)) {
                foundSelectableListElement = selectableListElement;
                break;
            }
        }
        if (foundSelectableListElement == null)
            throw LNActionException.createInternalError(notFoundMessage.build());
        else if (foundSelectableListElement.isAllInstanceDocuments() || foundSelectableListElement.getInstanceDocuments().contains(groupReportOId)) {
            return foundSelectableListElement;
        } else
            throw LNActionException.createInternalError(notUsableMessage.build());
    }

    /**
     * Parses a plain decimal string and returns it with the given number of decimals.
     *
     * @param numberValueString the value string to be parsed
     * @param decimals          number of decimals for target value
     * @return the resulting numeric value with decimals number of decimals
     */
    @NotNull
    private static FormattedNumber parseNumber(String numberValueString, int decimals, Supplier<UIUnicodeBuilder.ParamPart> errorMessage) throws LNActionException {
        // BigDecimal accepts plain and exponent notation with a dot as decimal separator, so "1,5"
        // fails. Through the supplier, the error message is built only in that case.
        BigDecimal bigDecimal;
        try {
            bigDecimal = new BigDecimal(numberValueString);
        } catch (NumberFormatException e) {
            throw LNActionException.createInternalError(errorMessage.get().build(), e);
        }
        // The mantissa at the input's own scale is computed through double. "12.34" has scale 2
        // and gives round(12.34 × 100) = 1234. MathUtil.convert then rescales that mantissa from
        // the input scale to the target decimals.
        long mantissa = MathUtil.round(bigDecimal.doubleValue() * StrictMath.pow(10d, bigDecimal.scale()));
        mantissa = MathUtil.convert(mantissa, bigDecimal.scale(), decimals);
        return new FormattedNumber(mantissa, decimals, false);
    }

    @NotNull
    private static FormattedNumber parseNumberWithOffset(String numberValueString, Long value, int decimals, Supplier<UIUnicodeBuilder.ParamPart> errorMessage) throws LNActionException {
        // Adds the given long to the parsed mantissa, both at the same decimals. An offset of 1000
        // and a parsed mantissa of 250 give 1250.
        FormattedNumber valueNumber = parseNumber(numberValueString, decimals, errorMessage);
        return new FormattedNumber(valueNumber.longValue() + value, decimals, false);
    }

    @NotNull
    private static PercentageNumber parsePercentage(String numberValueString, long value, int decimals, Supplier<UIUnicodeBuilder.ParamPart> errorMessage) throws LNActionException {
        // Strips % signs, parses at the given decimals, adds the stored value to the mantissa and
        // raises the decimal count by two. At 2 decimals, with a stored 0, the input "7.5%" reads
        // as 7.50 before scaling and as 0.0750 afterwards.
        FormattedNumber valueNumber = parseNumber(numberValueString.replace("%", ""), decimals, errorMessage);
        return new PercentageNumber(value + valueNumber.longValue(), valueNumber.getDecimals() + 2, false, false);
    }

    /**
     * Shorthand with no excepted columns. The named columns are required and, when
     * shouldBeOnlyColumn is set, every other fact column must be empty.
     */
    private void checkRowColumns(RowContext<FactsHandler<?>> rowContext, ConceptElement conceptElement, boolean shouldBeOnlyColumn, String... isNotNullColumns) throws LNActionException {
        checkRowColumnsExcept(rowContext, conceptElement, Collections.emptyList(), shouldBeOnlyColumn, isNotNullColumns);
    }

    /**
     * Validates one row. Each column in isNotNullColumns must have a value. With
     * shouldBeOnlyColumn, every column of FACT_VALUE_COLUMNS that is neither required nor excepted
     * must be empty. Columns outside that list, such as ShareholderID or the Dim_ columns, are
     * never rejected here.
     */
    private void checkRowColumnsExcept(RowContext<FactsHandler<?>> rowContext, ConceptElement conceptElement, List<String> exceptions, boolean shouldBeOnlyColumn, String... isNotNullColumns) throws LNActionException {
        if (isNotNullColumns == null) return;

        // For accounts, the nine fact columns minus the exceptions Value and AccountDescription
        // and the required Account leave six columns that must be empty.
        List<String> notCheckedColumns = new ArrayList<>(FACT_VALUE_COLUMNS);
        notCheckedColumns.removeAll(exceptions);
        for (String mustBeNotNullColumn : isNotNullColumns) {
            // Required columns are tested for null only, while the forbidden-column test below
            // uses StringUtil.isEmpty.
            if (getStringValueFor(mustBeNotNullColumn, rowContext) == null)
                throw LNActionException.createInternalError(UIText.textDE("Für das Feld '%1' ist ein Wert für '%2' zwingend erforderlich!").param("%1", Text.safeValueOf(conceptElement.toString())).param("%2", Text.safeValueOf(mustBeNotNullColumn)).build());
            notCheckedColumns.remove(mustBeNotNullColumn);
        }
        // The message picks singular or plural wording by the number of required columns and names
        // only those, not the excepted optional ones.
        if (shouldBeOnlyColumn) for (String notNullColumn : notCheckedColumns) {
            if (!StringUtil.isEmpty(getStringValueFor(notNullColumn, rowContext)))
                throw LNActionException.createInternalError(UITextBlock.iif(isNotNullColumns.length == 1)
                        .thenDE("Für das Feld '%1' darf in dem Zeilenkontext nur die Spalte '%2' gefüllt werden! Anstelle dessen wurde die Spalte '%3' gefüllt.")
                        .otherwise("Für das Feld '%1' dürfen in dem Zeilenkontext nur die Spalten '%2' gefüllt werden! Anstelle dessen wurde die Spalte '%3' gefüllt.")
                        .param("%1", Text.safeValueOf(conceptElement.toString()))
                        .param("%2", Text.safeValueOf(Arrays.asList(isNotNullColumns).toString()))
                        .param("%3", Text.safeValueOf(notNullColumn)).build());
        }
    }

    /**
     * Applies only when both currencies are equal by Util.equals and both amounts are present; the
     * two FormattedNumbers must then be equal. With the same currency, Value 100 and
     * TransactionValue 90 fail. Amounts in different currencies are never compared.
     */
    private void checkSameCurrencyValues(FormattedNumber valueNumber, FormattedNumber transactionValueNumber, InstanceDocumentCurrency instanceDocumentCurrency, InstanceDocumentCurrency transactionDocumentCurrency) throws LNActionException {
        if (Util.equals(instanceDocumentCurrency, transactionDocumentCurrency)) {
            if (transactionValueNumber != null && valueNumber != null) {
                if (!Util.equals(valueNumber, transactionValueNumber)) {
                    throw LNActionException.createInternalError(UIText.DE("Bei identischer Währung für TW und BW muss der Wert übereinstimmen!"));
                }
            }
        }
    }

    /**
     * Resolves the report unit from the row the same way handleCheckedRow does and returns its
     * object ID for the usability checks on choice values.
     */
    private OID getReportUnitOid(RowContext<FactsHandler<?>> rowContext) throws LNActionException {
        GroupReportFactsHandler groupReportFactsHandler = (GroupReportFactsHandler) rowContext.getHandler();
        AbstractInstanceDocument reportUnit = (AbstractInstanceDocument) findDocumentElement(rowContext, groupReportFactsHandler,
                getStringValueFor("ReportUnitID", rowContext), getStringValueFor("ReportUnitID_Attribute", rowContext));
        return OID.valueOf(reportUnit.getObjectID());
    }

    /**
     * Looks up the field in the given identifier map. A missing entry raises an error naming the
     * requested ID; otherwise the concept is returned.
     */
    private ConceptElement findConceptElement(String fieldId, Map<String, ConceptElement> completeIdentifierToConceptElementCacheMap) throws LNActionException {
        ConceptElement field = completeIdentifierToConceptElementCacheMap.get(fieldId);
        if (field == null) {
            throw LNActionException.createInternalError(UIText.textDE("Das Feld mit der ID '%1' konnte nicht gefunden werden!").param("%1", Text.safeValueOf(fieldId)).build());
        } else
            return field;
    }
}
