// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A folder whose children apply to the instance documents it is configured for. */
public class RuleFolderElement extends AbstractDOMNode implements InstanceDocumentConfigurationHolder, DeactivatableElementParent, HttpOutputTaxonomyNode {
}
