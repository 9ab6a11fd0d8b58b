// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

/** A change of a tree table's selection. */
public final class LNTreeTableSelectionEvent {

    private final LNTreeTableSelection newSelection;

    public LNTreeTableSelectionEvent(LNTreeTableSelection oldSelection, LNTreeTableSelection newSelection) {
        this.newSelection = newSelection;
    }

    public LNTreeTableSelection getNewSelection() {
        return newSelection;
    }
}
