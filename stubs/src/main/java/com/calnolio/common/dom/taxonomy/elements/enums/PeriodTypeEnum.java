// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.enums;

/** Whether a value holds at an instant or over a period. */
public enum PeriodTypeEnum {
    INSTANT_TYPE, DURATION_TYPE
}
