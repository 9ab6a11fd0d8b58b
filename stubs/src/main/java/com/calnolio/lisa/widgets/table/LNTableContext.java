// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

/** What a table's control model is told about an interaction: the selection, the cell and whether the table is usable. */
public final class LNTableContext {

    private final LNTableSelection selection;
    private final LNTableCell interactedCell;
    private final boolean usable;

    public LNTableContext(LNTableSelection selection, LNTableCell interactedCell, boolean usable) {
        this.selection = selection;
        this.interactedCell = interactedCell;
        this.usable = usable;
    }

    public LNTableSelection getSelection() {
        return selection;
    }

    public LNTableCell getInteractedCell() {
        return interactedCell;
    }

    public boolean isUsable() {
        return usable;
    }
}
