// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** An element that a choice concept may choose. */
public class ChoiceElement extends AbstractDOMNode implements InstanceDocumentConfigurationHolder, SelectableListElement, HttpOutputTaxonomyNode {
}
