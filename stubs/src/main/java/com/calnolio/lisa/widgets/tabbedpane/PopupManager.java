// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.tabbedpane;

import java.awt.GraphicsEnvironment;

import javax.swing.JComponent;

import com.calnolio.lisa.useraction.UserActionList;

/** Shows menus of actions; without a screen none is shown. */
public final class PopupManager {

    private PopupManager() {
    }

    public static void showPopup(UserActionList actions, JComponent source, int x, int y, boolean focus) {
        if (!GraphicsEnvironment.isHeadless() && source != null && source.isShowing()) {
            actions.createPopupMenu().show(source, x, y);
        }
    }

    public static void showPopup(UserActionList actions, java.awt.Component source, int x, int y, boolean focus) {
        if (!GraphicsEnvironment.isHeadless() && source != null && source.isShowing()) {
            actions.createPopupMenu().show(source, x, y);
        }
    }
}
