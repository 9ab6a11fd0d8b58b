// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.node;

import java.util.LinkedHashSet;
import java.util.Set;

/** Checks the collected nodes when asked (the stand-in's nodes carry no rules of their own: all are valid). */
public class ExecutionDOMNodeValidationManager implements DOMNodeValidationManager {

    private final Set<AbstractDOMNode> nodes = new LinkedHashSet<>();

    @Override
    public void addNodeToValidate(AbstractDOMNode node) {
        nodes.add(node);
    }

    @Override
    public boolean validate() {
        nodes.clear();
        return true;
    }
}
