// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** A folder whose elements can be switched off. */
public interface DeactivatableElementParent {

    java.util.List<com.calnolio.common.dom.base.node.AbstractDOMNode> getChildren();

    /** Whether all, some or none of the elements below are switched off. */
    default RuleActivationHandler.ActiveState getActiveState() {
        return RuleActivationHandler.getActiveState(this);
    }
}
