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
}
