// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

import ln.ui_x.XComponent;

/** Where a dashboard shows a node of a model. */
public interface DOMDashboardTarget {

    void setCurrentNode(com.calnolio.common.dom.dashboard.elements.DashboardComponentElement node, boolean newWindow, DefaultDOMDashboardTargetPanel.ComponentFocus focus);

    /** Shows a table at a column and row (-1 for none). */
    void setCurrentNode(AbstractDOMNode table, boolean newWindow, DefaultDOMDashboardTargetPanel.ComponentFocus focus, AbstractDOMNode column, int row);

    XComponent getComponent();
}
