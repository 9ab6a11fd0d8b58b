// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A group of fields that are configured together. */
public class FieldGroupElement extends AbstractDOMNode implements HttpOutputTaxonomyNode {
}
