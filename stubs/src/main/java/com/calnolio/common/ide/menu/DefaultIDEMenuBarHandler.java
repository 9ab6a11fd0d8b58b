// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.menu;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.widgets.menu.LNMenu;

/** Fills the IDE's menus with the registered actions. */
public class DefaultIDEMenuBarHandler {

    protected void fillProjectMenu(LNMenu menu, IDEContext ideContext) {
    }

    protected void addMenuItem(LNMenu menu, IDEContext ideContext, String actionKey) {
        if (ideContext.getAcceleratorManager().getAction(actionKey) != null) {
            menu.add(ideContext.getAcceleratorManager().getAction(actionKey));
        }
    }

    /** Stand-in internal: the project menu as the IDE panel shows it. */
    public LNMenu createProjectMenu(IDEContext ideContext) {
        LNMenu menu = new LNMenu("Projekt");
        fillProjectMenu(menu, ideContext);
        return menu;
    }
}
