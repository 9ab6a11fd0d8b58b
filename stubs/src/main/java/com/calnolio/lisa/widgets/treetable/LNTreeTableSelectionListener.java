// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.widgets.table.SelectionVetoException;

/** Told before (may veto) and after the selection of a tree table changes. */
public interface LNTreeTableSelectionListener {

    void selectionWillChange(LNTreeTableSelectionEvent event) throws SelectionVetoException;

    void selectionChanged(LNTreeTableSelectionEvent event);
}
