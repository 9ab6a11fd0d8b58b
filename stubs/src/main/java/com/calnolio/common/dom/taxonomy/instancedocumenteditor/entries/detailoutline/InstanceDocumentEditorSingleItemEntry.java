// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.lisa.util.FormattedNumber;
import java.util.Objects;

/** A single item: a text and its value. */
public class InstanceDocumentEditorSingleItemEntry implements com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemValueEntry.SingleItemEntry {

    private final String text;
    private final FormattedNumber calculationValue;

    public InstanceDocumentEditorSingleItemEntry(String text, FormattedNumber calculationValue) {
        this.text = text;
        this.calculationValue = calculationValue;
    }

    public String getText() {
        return text;
    }

    public FormattedNumber getCalculationValue() {
        return calculationValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        InstanceDocumentEditorSingleItemEntry that = (InstanceDocumentEditorSingleItemEntry) o;
        return Objects.equals(text, that.text) && Objects.equals(calculationValue, that.calculationValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, calculationValue);
    }
}
