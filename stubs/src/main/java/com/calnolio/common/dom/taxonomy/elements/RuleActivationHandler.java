// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** Tells which rules are switched on. */
public final class RuleActivationHandler {

    private RuleActivationHandler() {
    }

    /** Whether an activated rule stands at any depth below the folder. */
    public static boolean hasActiveElementsInChildren(DeactivatableElementParent parent) {
        for (AbstractDOMNode child : parent.getChildren()) {
            if (child instanceof RuleElement && ((RuleElement) child).isActivated()
                    || child instanceof DeactivatableElementParent && hasActiveElementsInChildren((DeactivatableElementParent) child)) {
                return true;
            }
        }
        return false;
    }
}
