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

    /** A pane whose tabs and chosen tab follow the model's and that tells it the user's choice. */
    public static LNTabbedPane createEmbedded(DefaultLNTabbedPaneModel model, int style) {
        LNTabbedPane pane = new LNTabbedPane(model, style);
        pane.addChangeListener(e -> {
            if (!pane.syncing && pane.getSelectedIndex() >= 0) {
                model.setCurrentTabIndex(pane.getSelectedIndex());
            }
        });
        model.addLNTabbedPaneModelListener(new LNTabbedPaneModelListener() {
            @Override
            public void modelWillChange(LNTabbedPaneModelEvent event) {
            }

            @Override
            public void modelChanged(LNTabbedPaneModelEvent event) {
                pane.follow(model);
            }
        });
        return pane;
    }

    private boolean syncing;

    /** Takes the model's tabs (where they changed) and its chosen tab. */
    void follow(DefaultLNTabbedPaneModel model) {
        syncing = true;
        try {
            boolean same = getTabCount() == model.getTabCount();
            for (int i = 0; same && i < getTabCount(); i++) {
                same = getComponentAt(i) == model.getTabAt(i);
            }
            if (!same) {
                removeAll();
                for (int i = 0; i < model.getTabCount(); i++) {
                    addTab(String.valueOf(model.getTitles().get(i)), model.getTabAt(i));
                }
            }
            int current = model.getCurrentTabIndex();
            if (current >= 0 && current < getTabCount() && getSelectedIndex() != current) {
                setSelectedIndex(current);
            }
        } finally {
            syncing = false;
        }
    }
}
