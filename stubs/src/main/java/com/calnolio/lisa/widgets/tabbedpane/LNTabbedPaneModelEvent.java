// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.tabbedpane;

import java.util.EventObject;

/** A tabbed pane model changed. */
public class LNTabbedPaneModelEvent extends EventObject {

    public LNTabbedPaneModelEvent(DefaultLNTabbedPaneModel source) {
        super(source);
    }

    /** A change of tabs of another source (a section's tab manager). */
    public LNTabbedPaneModelEvent(Object source) {
        super(source);
    }
}
