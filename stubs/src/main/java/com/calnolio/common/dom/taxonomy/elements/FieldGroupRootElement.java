// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** Holds the field groups of a taxonomy and their folders. */
public class FieldGroupRootElement extends AbstractDOMNode implements HttpOutputTaxonomyNode {
}
