// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.datamodel.attribute;

/** The kinds of objects that carry attributes. */
public enum AttributableDimensionType {
    USER, ACCOUNTING_AREA
}
