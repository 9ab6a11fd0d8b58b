// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.enums;

/** Which side of a service relationship resolves its differences. */
public enum ReconciliationType {
    BOTH_RESOLVE, RECEIVER_RESOLVES, SUPPLIER_RESOLVES
}
