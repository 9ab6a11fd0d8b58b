// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** An element that belongs to a field group, or to none. */
public interface FieldGroupHolder {

    FieldGroupElement getFieldGroup();

    com.calnolio.common.dom.base.node.DOMNode getParent();
}
