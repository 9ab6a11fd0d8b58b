/*
 * Exposes a taxonomy tree to the explorer with inactive children hidden. Each parent's children
 * are filtered on the first request and the result is kept in a per-parent cache. getChild,
 * getChildCount and getIndexOfChild all read that same cached list, so their indexes agree, while
 * getParent still reports the real DOM parent.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.provider;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.AbstractDOMUserInteractionController;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;
import com.calnolio.common.dom.taxonomy.elements.DeactivatableElement;
import com.calnolio.common.dom.taxonomy.elements.DeactivatableElementParent;
import com.calnolio.common.dom.taxonomy.elements.RuleActivationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ActiveNodeExplorerViewModel extends TaxonomyExplorerViewModel {

    // active children per parent node, computed once
    private Map<AbstractDOMNode, List<AbstractDOMNode>> childCache = new HashMap<>();

    ActiveNodeExplorerViewModel(DOMUIContext domUIContext, AbstractDOMNode domNode, DOMExplorerConfig explorerConfig, AbstractDOMUserInteractionController userInteractionController, String viewKey) {
        super(domUIContext, domNode, explorerConfig, userInteractionController, viewKey);
    }

    /**
     * Keeps document order and drops only inactive nodes. A node that is neither deactivatable
     * kind always counts as active.
     */
    private List<AbstractDOMNode> getActiveChildren(AbstractDOMNode parent) {
        List<AbstractDOMNode> activeChildren = childCache.get(parent);
        if (activeChildren == null) {
            activeChildren = new ArrayList<>();
            for (AbstractDOMNode child : parent.getChildren()) {
                boolean active = true;
                // A node implementing both interfaces is judged only by its own isActivated flag,
                // because this test runs first.
                if (child instanceof DeactivatableElement) {
                    active = ((DeactivatableElement) child).isActivated();
                } else if (child instanceof DeactivatableElementParent) {
                    // A parent stays visible unless every element below it is deactivated, so a
                    // partly deactivated parent is still listed.
                    active = (((DeactivatableElementParent) child).getActiveState() !=
                            RuleActivationHandler.ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED);
                }
                if (active) {
                    activeChildren.add(child);
                }
            }
            childCache.put(parent, activeChildren);
        }
        return activeChildren;
    }

    @Override public AbstractDOMNode getParent(Object child) {
        // No filtering here: an inactive node is only hidden from its parent's child list, and it
        // still resolves its parent.
        final AbstractDOMNode parent = ((AbstractDOMNode) child).getParent();
        return (parent);
    }

    @Override public AbstractDOMNode getChild(Object parent, int i) {
        List<AbstractDOMNode> activeChildren = getActiveChildren((AbstractDOMNode) parent);
        // An index at or past the number of active children throws IndexOutOfBoundsException
        // rather than returning null.
        return activeChildren.get(i);
    }

    @Override public int getChildCount(Object parent) {
        return getActiveChildren((AbstractDOMNode) parent).size();
    }

    @Override public int getIndexOfChild(Object parent, Object child) {
        // Gives -1 both for a node that is not a child and for a child filtered out as inactive.
        return getActiveChildren((AbstractDOMNode) parent).indexOf(child);
    }
}
