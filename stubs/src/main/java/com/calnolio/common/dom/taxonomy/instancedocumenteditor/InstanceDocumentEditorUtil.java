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

    /** The decimals of the element's values: a value in local currency has the currency's, other numbers the element's. */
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
}
