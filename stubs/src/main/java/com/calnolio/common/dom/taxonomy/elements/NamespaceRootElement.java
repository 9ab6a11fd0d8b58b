// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** Holds the namespaces of a taxonomy. */
public class NamespaceRootElement extends AbstractDOMNode implements HttpOutputTaxonomyNode {
}
