// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.splitpane;

import javax.swing.JSplitPane;

/** Two components one above the other. */
public class TopDownSplitPane extends JSplitPane {

    public TopDownSplitPane() {
        super(VERTICAL_SPLIT);
    }

    public void setVerticalDividerLocation(int location) {
        setDividerLocation(location);
    }

    /** Whether the top component takes a size change first. */
    public void setResizePrimaryComponentFirst(boolean first) {
        setResizeWeight(first ? 1.0 : 0.0);
    }
}
