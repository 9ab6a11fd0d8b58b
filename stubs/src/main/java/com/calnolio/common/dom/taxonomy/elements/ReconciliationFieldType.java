// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** The side of a reconciliation: receiver, supplier, or the pair. */
public enum ReconciliationFieldType {
    RECEIVER, SUPPLIER, PAIR
}
