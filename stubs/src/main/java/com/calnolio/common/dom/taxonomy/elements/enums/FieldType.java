// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.enums;

/** What a concept is: an input field, a computed value or a text position. */
public enum FieldType {
    FIELD, FORMULA, SUM, REFERENCE, POSITION;

    /** Whether the user enters its value. */
    public boolean isField() {
        return this == FIELD;
    }

    public ln.base_data.i18n.UIName getNameData() {
        return ln.base_data.i18n.UIName.GLOBAL(name());
    }

    public ln.base_data.other.Symbol getDefaultSymbol() {
        return ln.base_data.other.Symbol.SQUARE_BLUE_16;
    }

    /** The symbol shown for the field type; the stand-in has no own symbols. */
    public ln.base_data.other.Symbol getSymbol(ln.base_data.other.Symbol defaultSymbol) {
        return defaultSymbol;
    }

    public boolean isReference() {
        return this == REFERENCE;
    }

    public boolean isFormula() {
        return this == FORMULA || this == SUM;
    }
}
