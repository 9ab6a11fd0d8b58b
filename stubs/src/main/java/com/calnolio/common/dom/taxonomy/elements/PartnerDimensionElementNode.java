// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** The element of the partner dimension that stands for one instance document. */
public class PartnerDimensionElementNode extends DimensionElementElement {
}
