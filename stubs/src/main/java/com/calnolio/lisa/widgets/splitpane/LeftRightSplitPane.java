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

    public int getHorizontalDividerLocation() {
        return getDividerLocation();
    }

    /** A component shown on the divider; the stand-in's divider shows none. */
    public void setDividerComponent(javax.swing.JComponent component) {
    }
}
