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

    /** How many of the elements below a folder are switched on. */
    public enum ActiveState {
        ALL_ELEMENTS_ARE_ACTIVATED, SOME_ELEMENTS_ARE_DEACTIVATED, ALL_ELEMENTS_ARE_DEACTIVATED
    }

    /** All elements below switched on, some, or none (a folder without elements counts as all). */
    public static ActiveState getActiveState(DeactivatableElementParent parent) {
        boolean[] found = new boolean[2];
        collect(parent, found);
        if (!found[1]) {
            return ActiveState.ALL_ELEMENTS_ARE_ACTIVATED;
        }
        return found[0] ? ActiveState.SOME_ELEMENTS_ARE_DEACTIVATED : ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED;
    }

    private static void collect(DeactivatableElementParent parent, boolean[] found) {
        for (AbstractDOMNode child : parent.getChildren()) {
            if (child instanceof DeactivatableElement) {
                found[((DeactivatableElement) child).isActivated() ? 0 : 1] = true;
            } else if (child instanceof DeactivatableElementParent) {
                collect((DeactivatableElementParent) child, found);
            }
        }
    }
}
