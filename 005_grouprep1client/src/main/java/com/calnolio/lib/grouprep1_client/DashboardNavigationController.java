/*
 * Routes navigation requests in a DOM explorer detail section. The node named by the navigation
 * point's element ID is looked up first. If it lies beneath the configured root node, the
 * inherited navigation handles it. Otherwise the node is shown in the dashboard target: dashboard
 * components directly, and table columns through their parent table. Any other node type is
 * reported to the observer as an invalid navigation instead of being thrown.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMNavigationController;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.widgets.DOMDashboardTarget;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;

import ln.base_data.text.Text;

/**
 * {@link DOMNavigationController} that uses the default navigation for nodes below the root node and otherwise
 * shows dashboard components and table columns in the given {@link DOMDashboardTarget}.
 */
class DashboardNavigationController extends DOMNavigationController {
    /**
     * Ancestry is checked against this node by element ID, not by object identity.
     */
    private final AbstractDOMNode rootNode;
    private final DOMDashboardTarget target;

    DashboardNavigationController(DOMExplorerDetailSection section, AbstractDOMNode rootNode, DOMDashboardTarget target) {
        super(section, false);
        this.rootNode = rootNode;
        this.target = target;
    }
    
    @Override
    public void navigateTo(InternalNavigationPoint np, NavigationObserver observer) {
        // The cast requires every navigation point passed in to be a DOMNavigationPoint; any other
        // kind throws ClassCastException.
        AbstractDOMNode node = getSection().findNode(((DOMNavigationPoint)np).getElementID());
        // Only strict descendants count. A point for the root node itself fails this test and
        // falls through to the dashboard branches below.
        if (isAncestor(rootNode, node)) { // navigation point is somewhere under the rootNode
            super.navigateTo(np, observer);
        } else {
            if (node instanceof DashboardComponentElement) {
                target.setCurrentNode((DashboardComponentElement)node, false, DefaultDOMDashboardTargetPanel.ComponentFocus.STANDARD);
            } else if (node instanceof TableColumnElement) {
                TableColumnElement tce = (TableColumnElement)node;
                TableElement te = tce.getParentTable();
                // A column is never shown on its own. Its parent table becomes the current node,
                // and the column and the point's row to select are passed along as extra
                // arguments.
                target.setCurrentNode(te, false, DefaultDOMDashboardTargetPanel.ComponentFocus.STANDARD, node, ((DOMNavigationPoint)np).getRowToSelect());
            } else {
                // Unsupported node types end the navigation through the observer, so the caller is
                // told and nothing is shown.
                observer.navigationExceptionOccurred(NavigationException.invalid(Text.valueOf("Invalid Node")));
            }
        }
    }
    
    /**
     * Walks upward from the node's parent, comparing element IDs with possibleRoot; the node
     * itself is never compared. For the chain root > group > column, a call starting at column
     * checks group, then root, and returns true. It returns false once a node without a parent is
     * passed.
     */
    private boolean isAncestor(AbstractDOMNode possibleRoot, AbstractDOMNode possibleNode) {
        AbstractDOMNode parent = possibleNode.getParent();
        while (parent != null) {
            if (parent.getElementID().equals(possibleRoot.getElementID())) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
}
