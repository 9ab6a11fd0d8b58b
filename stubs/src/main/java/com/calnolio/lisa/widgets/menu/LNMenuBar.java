// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.menu;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import com.calnolio.lisa.applicationframe.UIContainer;

import ln.ui_x.XWindow;

/** The menu bar of a window: a row whose east part holds extra components. */
public class LNMenuBar extends JPanel {

    private final XWindow window;

    public LNMenuBar(XWindow window, UIContainer container) {
        super(new BorderLayout());
        this.window = window;
        setOpaque(false);
    }

    public void setEastComponent(Component component) {
        add(component, BorderLayout.EAST);
        revalidate();
    }
}
