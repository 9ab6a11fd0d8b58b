// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.tabbedpane;

import com.calnolio.lisa.beans.VetoException;

/** Told before (may veto) and after another tab is chosen. */
public interface LNTabbedPaneModelListener {

    void modelWillChange(LNTabbedPaneModelEvent event) throws VetoException;

    void modelChanged(LNTabbedPaneModelEvent event);
}
