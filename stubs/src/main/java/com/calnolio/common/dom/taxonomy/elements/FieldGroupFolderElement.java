// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A folder of field groups. */
public class FieldGroupFolderElement extends AbstractDOMNode implements HttpOutputTaxonomyNode {
}
