// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.export;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;

/** One exported value of a report unit: where it stands (container, cube, levels, dimension elements or table cell) and its cells. */
public class ExcelExportRowForInstanceDocument {

    private final Object instanceDocument;
    private final TaxonomyContainerElement container;
    private final CubeElement cubeElement;
    private final List<?> levelElements;
    private final Map<DimensionElement, String> dimensionElementStringMap = new LinkedHashMap<>();
    private String fieldType;
    private ColumnType columnType;
    private String columnName;
    private Integer rowIndex;
    private Object value;
    private Object reconciliationID;
    private String accountCode;
    private String accountName;
    private String shareholderID;
    private Object instanceDocumentCurrency;
    private Object transactionCurrency;
    private Object transactionCurrencyValue;
    private Object reconciliationDate;
    private String text;

    public ExcelExportRowForInstanceDocument(Object instanceDocument, TaxonomyContainerElement container, CubeElement cubeElement, List<?> levelElements) {
        this.instanceDocument = instanceDocument;
        this.container = container;
        this.cubeElement = cubeElement;
        this.levelElements = levelElements == null ? List.of() : new ArrayList<>(levelElements);
    }

    public Object getInstanceDocument() {
        return instanceDocument;
    }

    public TaxonomyContainerElement getContainer() {
        return container;
    }

    public CubeElement getCubeElement() {
        return cubeElement;
    }

    public List<?> getLevelElements() {
        return levelElements;
    }

    public Map<DimensionElement, String> getDimensionElementStringMap() {
        return dimensionElementStringMap;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public ColumnType getColumnType() {
        return columnType;
    }

    public String getColumnName() {
        return columnName;
    }

    public Integer getRowIndex() {
        return rowIndex;
    }

    /** Stand-in internal: the cell of a table row. */
    public void setTableCell(ColumnType columnType, String columnName, int rowIndex) {
        this.columnType = columnType;
        this.columnName = columnName;
        this.rowIndex = rowIndex;
    }

    public Object getValue() {
        return value;
    }

    /** Stand-in internal: the cells read from the value manager. */
    public void setCells(Object value, Object instanceDocumentCurrency, Object transactionCurrency, Object transactionCurrencyValue, Object reconciliationID,
                         Object reconciliationDate, String text, String accountCode, String accountName, String shareholderID) {
        this.value = value;
        this.instanceDocumentCurrency = instanceDocumentCurrency;
        this.transactionCurrency = transactionCurrency;
        this.transactionCurrencyValue = transactionCurrencyValue;
        this.reconciliationID = reconciliationID;
        this.reconciliationDate = reconciliationDate;
        this.text = text;
        this.accountCode = accountCode;
        this.accountName = accountName;
        this.shareholderID = shareholderID;
    }

    public Object getReconciliationID() {
        return reconciliationID;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getShareholderID() {
        return shareholderID;
    }

    public Object getInstanceDocumentCurrency() {
        return instanceDocumentCurrency;
    }

    public Object getTransactionCurrency() {
        return transactionCurrency;
    }

    public Object getTransactionCurrencyValue() {
        return transactionCurrencyValue;
    }

    public Object getReconciliationDate() {
        return reconciliationDate;
    }

    public String getText() {
        return text;
    }
}
