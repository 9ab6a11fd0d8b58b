// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.useraction;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/** A user action of the client, run in a UI context. */
public abstract class ClientUserAction extends AbstractUserAction {

    private final UIContext context;

    protected ClientUserAction(UIContext context, Data name, Symbol symbol) {
        super(name, symbol);
        this.context = context;
    }

    protected ClientUserAction(UIContext context, Data name) {
        this(context, name, Symbol.NIL);
    }

    public UIContext getUIContext() {
        return context;
    }

    /** The window the action's dialogs belong to. */
    public ln.ui_x.XWindow getOwner() {
        return context.getXWindow();
    }
    /** A link that runs this action. */
    public com.calnolio.lisa.widgets.LNHyperlink createHyperLink() {
        com.calnolio.lisa.widgets.LNHyperlink link = new com.calnolio.lisa.widgets.LNHyperlink(getName());
        link.addActionListener(this);
        return link;
    }
}
