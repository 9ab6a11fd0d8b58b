// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** The root of a taxonomy's concepts as the user sees them. */
public class ConceptRootElement extends AbstractDOMNode {
}
