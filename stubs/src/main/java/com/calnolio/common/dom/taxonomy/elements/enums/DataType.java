// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.enums;

/** The data type of a concept or column. */
public enum DataType {
    DECIMAL_NUMBER(DataTypeGroup.NUMBER, "0"),
    VALUE_IN_LOCAL_CURRENCY(DataTypeGroup.NUMBER, "0"),
    PERCENT(DataTypeGroup.NUMBER, "0"),
    SINGLE_LINE_TEXT(DataTypeGroup.TEXT, "\"\""),
    MULTI_LINE_TEXT(DataTypeGroup.TEXT, "\"\""),
    SINGLE_CHOICE(DataTypeGroup.CHOICE, "\"\""),
    MULTIPLE_CHOICE(DataTypeGroup.CHOICE, "\"\""),
    BOOLEAN(DataTypeGroup.BOOLEAN, "false"),
    DATE(DataTypeGroup.DATE, "\"\""),
    DATE_TIME(DataTypeGroup.DATE, "\"\""),
    TIME(DataTypeGroup.DATE, "\"\""),
    TRUE_FALSE(DataTypeGroup.BOOLEAN, "false");

    private final DataTypeGroup group;
    private final String defaultStringReplaceElement;

    DataType(DataTypeGroup group, String defaultStringReplaceElement) {
        this.group = group;
        this.defaultStringReplaceElement = defaultStringReplaceElement;
    }

    public DataTypeGroup getGroup() {
        return group;
    }

    public boolean isSingleOrMultipleChoice() {
        return this == SINGLE_CHOICE || this == MULTIPLE_CHOICE;
    }

    /** What a rule's formula reads in place of a variable of this type that has no value. */
    public String getDefaultStringReplaceElement() {
        return defaultStringReplaceElement;
    }

    public enum DataTypeGroup {
        NUMBER, TEXT, CHOICE, BOOLEAN, DATE
    }

    /** The cell type of values with the given decimal digits. */
    public com.calnolio.lisa.widgets.table.LNTableCellType getCellType(int decimalDigits) {
        return new com.calnolio.lisa.widgets.table.LNTableCellType(name() + "_" + decimalDigits);
    }

    public ln.base_data.i18n.UIName getName() {
        return ln.base_data.i18n.UIName.GLOBAL(name());
    }

    public boolean isDecimalOrValueInLocalCurrency() {
        return this == DECIMAL_NUMBER || this == VALUE_IN_LOCAL_CURRENCY;
    }
}
