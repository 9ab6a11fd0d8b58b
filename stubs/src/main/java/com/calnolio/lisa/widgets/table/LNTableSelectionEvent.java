// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

import java.util.EventObject;

/** The selection of a table changes. */
public class LNTableSelectionEvent extends EventObject {

    private final LNTableSelection newSelection;

    public LNTableSelectionEvent(Object source) {
        this(source, null);
    }

    public LNTableSelectionEvent(Object source, LNTableSelection newSelection) {
        super(source);
        this.newSelection = newSelection;
    }

    /** The selection after the change. */
    public LNTableSelection getNewSelection() {
        return newSelection;
    }
}
