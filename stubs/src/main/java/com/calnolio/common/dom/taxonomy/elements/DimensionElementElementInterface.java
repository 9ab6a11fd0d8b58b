// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** An element of a dimension. */
public interface DimensionElementElementInterface {

    DimensionElement getParentDimension();
}
