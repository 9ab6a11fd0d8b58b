// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.ui.UIContext;

/** Where a user acts on a tree table: its context, selection and the cell acted on. */
public final class LNTreeTableContext {

    private final UIContext uiContext;
    private final LNTreeTableSelection selection;
    private final LNTreeTableCell interactedCell;

    public LNTreeTableContext(UIContext uiContext, LNTreeTableSelection selection, LNTreeTableCell interactedCell) {
        this.uiContext = uiContext;
        this.selection = selection;
        this.interactedCell = interactedCell;
    }

    public UIContext getUIContext() {
        return uiContext;
    }

    public LNTreeTableSelection getSelection() {
        return selection;
    }

    public LNTreeTableCell getInteractedCell() {
        return interactedCell;
    }
}
