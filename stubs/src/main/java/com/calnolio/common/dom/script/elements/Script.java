// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;

import ln.base_data.other.UUID;

/** A script: the root of its elements, which include its variables. */
public class Script extends AbstractDOMRootNode<Script> {

    /** The script's element with this id, null for none. */
    public ScriptElement getVariable(UUID id) {
        java.util.Iterator<AbstractDOMNode> nodes = getTreeIterator();
        while (nodes.hasNext()) {
            AbstractDOMNode node = nodes.next();
            if (node instanceof ScriptElement && node.getElementID().equals(id)) {
                return (ScriptElement) node;
            }
        }
        return null;
    }

    /** The root of the script's dashboard; a script without one gets an empty one. */
    public ScriptRootElementUI getRootElementUI() {
        ScriptRootElementUI root = getChildByClassType(ScriptRootElementUI.class);
        if (root == null) {
            root = new ScriptRootElementUI();
            addChild(null, root);
        }
        return root;
    }

    /** The elements of the type at or below the node. */
    public <E> java.util.List<E> getAllElements(AbstractDOMNode root, Class<E> type) {
        java.util.List<E> result = new java.util.ArrayList<>();
        root.getTreeIterator().forEachRemaining(node -> {
            if (type.isInstance(node)) {
                result.add(type.cast(node));
            }
        });
        return result;
    }
}
