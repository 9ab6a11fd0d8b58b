// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

import javax.swing.tree.TreePath;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.applicationframe.navigation.AbstractNavigationController;
import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;

import ln.base_data.text.Text;

/** Navigates a DOM section's explorer to the node of a point. */
public class DOMNavigationController extends AbstractNavigationController {

    private final DOMExplorerDetailSection section;

    public DOMNavigationController(DOMExplorerDetailSection section, boolean withHistory) {
        super(section.getExplorer());
        this.section = section;
    }

    public DOMExplorerDetailSection getSection() {
        return section;
    }

    @Override
    public void navigateTo(InternalNavigationPoint point, NavigationObserver observer) {
        AbstractDOMNode node = section.findNode(((DOMNavigationPoint) point).getElementID());
        TreePath path = node == null ? null : section.getExplorer().getTreePath(node);
        if (path == null) {
            observer.navigationExceptionOccurred(NavigationException.invalid(Text.valueOf("Invalid Node")));
            return;
        }
        section.getExplorer().setCurrentExplorerNode(path, 0);
        observer.navigationSucceeded();
    }

    @Override
    public InternalNavigationPoint getCurrentNavigationPoint() {
        Object node = section.getExplorer().getCurrentExplorerNode();
        return node instanceof AbstractDOMNode
                ? new DOMNavigationPoint(this, ln.base_data.text.Name.valueOf(node.toString()), ((AbstractDOMNode) node).getElementID(), -1) : null;
    }
}
