// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections.useractions;

import java.util.List;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** Walks a DOM tree: a node's parent and children. */
public class DOMNodeParentChildTranslator {

    public Object getParent(Object node) {
        return node instanceof AbstractDOMNode ? ((AbstractDOMNode) node).getParent() : null;
    }

    public List<? extends Object> getChildren(Object node) {
        return node instanceof AbstractDOMNode ? ((AbstractDOMNode) node).getChildren() : List.of();
    }
}
