// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.enums;

/** What a concept is: an input field, a computed value or a text position. */
public enum FieldType {
    FIELD, FORMULA, SUM, REFERENCE, POSITION;

    /** Whether the user enters its value. */
    public boolean isField() {
        return this == FIELD;
    }
}
