// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import com.calnolio.lisa.util.FormattedNumber;

/** A single item with a percentage. */
public class InstanceDocumentEditorSingleItemPercentageEntry extends PartsEntry {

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
    Object[] parts() {
        return new Object[] {text, calculationValue};
    }
}
