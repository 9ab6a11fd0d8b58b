// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.useraction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

/** Actions in a menu, with separators (null entries). */
public class UserActionList {

    public static final UserActionList EMPTY_USER_ACTION_LIST = new UserActionList();

    private final Data name;
    private final Symbol symbol;
    private final List<Action> actions = new ArrayList<>();

    public UserActionList() {
        this(Text.NIL, Symbol.NIL);
    }

    public UserActionList(Data name, Symbol symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    public void add(Action action) {
        actions.add(action);
    }

    public void addSeparator() {
        actions.add(null);
    }

    public Data getName() {
        return name;
    }

    public JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu(String.valueOf(name));
        for (Action action : actions) {
            if (action == null) {
                menu.addSeparator();
            } else if (action instanceof AbstractUserAction) {
                menu.add(((AbstractUserAction) action).createMenuItem(null));
            } else {
                menu.add(action);
            }
        }
        return menu;
    }

    /** A line of text that is not an action. */
    public void addLabel(Data label) {
        javax.swing.AbstractAction action = new javax.swing.AbstractAction(String.valueOf(label)) {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
            }
        };
        action.setEnabled(false);
        actions.add(action);
    }
}
