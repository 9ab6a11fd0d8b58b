// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.datamodel.attribute;

/** The kind of attributable dimension a node belongs to. */
public enum AttributableDimensionType {
    UITYPE_INTERN, USER, ACCOUNTING_AREA
}
