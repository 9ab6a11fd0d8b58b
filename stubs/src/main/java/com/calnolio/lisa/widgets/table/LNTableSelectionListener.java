// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

/** Hears selection changes of a table; before a change it may refuse it. */
public interface LNTableSelectionListener extends java.util.EventListener {

    void selectionWillChange(LNTableSelectionEvent event) throws SelectionVetoException;

    void selectionChanged(LNTableSelectionEvent event);
}
