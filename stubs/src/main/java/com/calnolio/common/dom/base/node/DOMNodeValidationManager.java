// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.node;

/** Collects the DOM nodes to check again after a change and checks them. */
public interface DOMNodeValidationManager {

    void addNodeToValidate(AbstractDOMNode node);

    /** Checks the collected nodes; true where all are valid. */
    boolean validate();
}
