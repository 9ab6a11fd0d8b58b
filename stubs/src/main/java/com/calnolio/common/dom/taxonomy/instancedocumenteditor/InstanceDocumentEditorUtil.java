// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

public final class InstanceDocumentEditorUtil {

    private InstanceDocumentEditorUtil() {
    }

    /** "S" (Soll, debit) for a positive value, "H" (Haben, credit) for a negative one, null for zero. */
    public static String getDebitCreditValue(long value) {
        return value > 0 ? "S" : value < 0 ? "H" : null;
    }

    /** Values of a concept that loses its dimensions can be summed into one only where they are numbers. */
    public static boolean isMergeableBasedOnDataTypeWhenDimensionListHasChanged(com.calnolio.common.dom.taxonomy.elements.ConceptElement concept) {
        return concept.getDataType().getGroup() == com.calnolio.common.dom.taxonomy.elements.enums.DataType.DataTypeGroup.NUMBER;
    }

    /** The value as shown: with the debit/credit look and feel its amount, otherwise signed. */
    public static com.calnolio.lisa.util.FormattedNumber getDisplayValue(com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditConf conf, long value,
                                                                        int decimalDigits, boolean grouping) {
        return new com.calnolio.lisa.util.FormattedNumber(conf.isDebitCreditLookAndFeel() ? Math.abs(value) : value, decimalDigits, grouping);
    }

    /** A text field that takes only the debit and credit codes. */
    public static com.calnolio.lisa.widgets.field.StringField createDebitCreditRestrictedStringField() {
        return new com.calnolio.lisa.widgets.field.StringField();
    }

    /** "code name", or the one of the two that is given. */
    public static String createAccountStringByConcatenatingNameCodeOrReconciliationID(String code, String name) {
        if (code == null || code.isEmpty()) {
            return name == null ? "" : name;
        }
        return name == null || name.isEmpty() ? code : code + " " + name;
    }

    /** The decimals of the field's or column's values: of a value in local currency the local currency's, else its own setting. */
    public static int getDecimals(InstanceDocumentValueManager valueManager, com.calnolio.common.dom.taxonomy.elements.ValueEntryElement element) {
        if (element.getDataType() == com.calnolio.common.dom.taxonomy.elements.enums.DataType.VALUE_IN_LOCAL_CURRENCY && valueManager != null
            && valueManager.getLocalCurrency() != null) {
            return valueManager.getLocalCurrency().getDecimalDigits();
        }
        return element.getDecimalsAsFormattedNumber().intValue();
    }

    /** An empty entry of the data type. */
    public static com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry createValueEntryFromDataType(
            com.calnolio.common.dom.taxonomy.elements.enums.DataType dataType, int decimals) {
        switch (dataType) {
            case VALUE_IN_LOCAL_CURRENCY:
                return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.LocalCurrencyValueEntry(null);
            case PERCENT:
                return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.PercentageValueEntry(null);
            case SINGLE_LINE_TEXT:
                return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleLineTextValueEntry(null);
            case MULTI_LINE_TEXT:
                return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiLineTextValueEntry(null);
            case SINGLE_CHOICE:
                return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry(null);
            case MULTIPLE_CHOICE:
                return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultipleChoiceValueEntry(java.util.List.of());
            case BOOLEAN:
            case TRUE_FALSE:
                return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.BooleanValueEntry(null);
            case DATE:
                return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateValueEntry(null);
            case TIME:
                return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.TimeValueEntry(null);
            case DATE_TIME:
                return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateTimeValueEntry(null, null);
            default:
                return new com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DecimalValueEntry(null);
        }
    }

    /** The leading number of a name ("4711 Bank" gives "4711"), null for a name that starts otherwise. */
    public static String parseNumberPrefix(String name) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("^\\s*(\\d+)").matcher(name == null ? "" : name);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The account number an identifier starts with, separated by "_", blank or "-" ("1200_Bank" gives "1200"), null for none. */
    public static String parseAccountNumberPrefix(String identifier) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("^(\\d+)(?:[_\\s-]|$)").matcher(identifier == null ? "" : identifier);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** As the two-argument form; the shareholder id follows where given. */
    public static String createAccountStringByConcatenatingNameCodeOrReconciliationID(String code, String name, String shareholderID) {
        String account = createAccountStringByConcatenatingNameCodeOrReconciliationID(code, name);
        return shareholderID == null || shareholderID.isEmpty() ? account : account.isEmpty() ? shareholderID : account + " " + shareholderID;
    }
}
