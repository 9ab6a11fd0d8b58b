// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.scroll;

import java.awt.Component;

import javax.swing.JScrollPane;

public class LNScrollPane extends JScrollPane {

    private LNScrollPane(Component view) {
        super(view);
    }

    public static LNScrollPane create(Component view) {
        return new LNScrollPane(view);
    }

    public static LNScrollPane createForInnerFormPanel(com.calnolio.lisa.widgets.InnerFormPanel panel) {
        return new LNScrollPane(panel);
    }
    public static LNScrollPane createWithBlankBackground(Component view) {
        LNScrollPane pane = create(view);
        pane.getViewport().setBackground(java.awt.Color.WHITE);
        return pane;
    }

    public void setUsable(boolean usable) {
        getViewport().getView().setEnabled(usable);
    }
}
