// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** The dimension of the partners of reconciliations: one element per instance document. */
public class PartnerDimensionNode extends DimensionElement {
}
