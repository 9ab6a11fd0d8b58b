// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.enums;

/** Whether a concept's values are broken down by dimension elements. */
public enum DrillDownEnum {
    ACTIVATED, DEACTIVATED
}
