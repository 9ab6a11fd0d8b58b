// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.tabbedpane;

import javax.swing.JTabbedPane;

/** A tabbed pane over a model. */
public class LNTabbedPane extends JTabbedPane {

    public LNTabbedPane(DefaultLNTabbedPaneModel model, int style) {
        for (int i = 0; i < model.getComponents().size(); i++) {
            addTab(String.valueOf(model.getTitles().get(i)), model.getComponents().get(i));
        }
    }
}
