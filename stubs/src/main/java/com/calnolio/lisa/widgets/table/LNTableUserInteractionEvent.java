// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

/** A click on a cell of a table; a consumed event gets no further handling. */
public final class LNTableUserInteractionEvent {

    private final LNTableContext context;
    private boolean consumed;

    public LNTableUserInteractionEvent(LNTableContext context) {
        this.context = context;
    }

    public LNTableContext getTableContext() {
        return context;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
