// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.enums;

/** How a concept's values add up along dimensions. */
public enum AggregationType {
    SUM, NONE
}
