// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.splitpane;

import javax.swing.JSplitPane;

/** Two components side by side. */
public class LeftRightSplitPane extends JSplitPane {

    public LeftRightSplitPane() {
        super(HORIZONTAL_SPLIT);
    }
    public void setHorizontalDividerLocation(int location) {
        setDividerLocation(location);
    }

    /** Lifecycle of the pane in a panel: set up with the panel's model, shown, hidden; the subclass fills them. */
    public void init(com.calnolio.lisa.ui.UIContext uiContext, com.calnolio.lisa.panelwidgets.PanelModel panelModel) {
    }

    public void activate() {
    }

    public void deactivate() {
    }

    /** Whether the pane's fields may be edited; the second flag tells what the parent panel allows. */
    public void setUsable(boolean usable, boolean changedParents) {
        setEnabled(usable);
    }

    public int getHorizontalDividerLocation() {
        return getDividerLocation();
    }

    /** A component shown on the divider, which takes its width. */
    public void setDividerComponent(javax.swing.JComponent component) {
        javax.swing.plaf.basic.BasicSplitPaneDivider divider = ((javax.swing.plaf.basic.BasicSplitPaneUI) getUI()).getDivider();
        divider.setLayout(new java.awt.BorderLayout());
        divider.add(component);
        setDividerSize(component.getPreferredSize().width + divider.getInsets().left + divider.getInsets().right);
    }
}
