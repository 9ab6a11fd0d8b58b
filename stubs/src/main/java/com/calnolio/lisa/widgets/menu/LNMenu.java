// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.menu;

import javax.swing.JMenu;

public class LNMenu extends JMenu {

    public LNMenu(String text) {
        super(text);
    }
}
