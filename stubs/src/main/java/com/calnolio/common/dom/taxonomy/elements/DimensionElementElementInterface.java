// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.DOMNode;

/** An element of a dimension, as a dimension key names it. */
public interface DimensionElementElementInterface extends DOMNode {

    DimensionElement getParentDimension();
}
