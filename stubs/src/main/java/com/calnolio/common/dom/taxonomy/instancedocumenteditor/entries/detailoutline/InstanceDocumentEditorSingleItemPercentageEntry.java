// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.lisa.util.FormattedNumber;
import java.io.Serializable;
import java.util.Objects;

/** A single item with a percentage. */
public class InstanceDocumentEditorSingleItemPercentageEntry implements Serializable {

    private final String text;
    private final FormattedNumber calculationValue;

    public InstanceDocumentEditorSingleItemPercentageEntry(String text, FormattedNumber calculationValue) {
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
        InstanceDocumentEditorSingleItemPercentageEntry that = (InstanceDocumentEditorSingleItemPercentageEntry) o;
        return Objects.equals(text, that.text) && Objects.equals(calculationValue, that.calculationValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, calculationValue);
    }
}
