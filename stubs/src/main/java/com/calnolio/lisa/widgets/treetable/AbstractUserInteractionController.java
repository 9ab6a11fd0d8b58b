// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;

/** Decides the context menu of a tree table from what the user selected. */
public abstract class AbstractUserInteractionController {

    private final UIContext uiContext;

    protected AbstractUserInteractionController(UIContext uiContext) {
        this.uiContext = uiContext;
    }

    public UIContext getUIContext() {
        return uiContext;
    }

    /** The actions of the context menu at the table's selection. */
    public UserActionList getUserActionList(LNTreeTableContext context) {
        UserActionList list = new UserActionList();
        fillUserActionList(list, context, createUserActionSelection(context));
        return list;
    }

    /** What the menu's actions act on, null for nothing in particular. */
    protected abstract Selection createUserActionSelection(LNTreeTableContext context);

    protected abstract void fillUserActionList(UserActionList list, LNTreeTableContext context, Selection selection);

    /** The selected nodes. */
    public static class Selection {

        private final Object[] nodes;

        public Selection(Object[] nodes) {
            this.nodes = nodes.clone();
        }

        public Object[] getNodes() {
            return nodes.clone();
        }
    }
}
