// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

/** A user's click on a cell; type 3 is a single click of the first button. */
public final class LNTreeTableUserInteractionEvent {

    public static final int SINGLE_CLICK = 3;

    private final LNTreeTableContext context;
    private final int type;

    public LNTreeTableUserInteractionEvent(LNTreeTableContext context, int type) {
        this.context = context;
        this.type = type;
    }

    public LNTreeTableContext getTreeTableContext() {
        return context;
    }

    public int getType() {
        return type;
    }
}
