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

    private javax.swing.JPanel bar;

    /** Shown left above the tabs' content. */
    public void setAdditionalFirstComponent(java.awt.Component component) {
        bar().add(component, java.awt.BorderLayout.WEST);
    }

    /** Shown right above the tabs' content. */
    public void setAdditionalLastComponent(java.awt.Component component) {
        bar().add(component, java.awt.BorderLayout.EAST);
    }

    /** The row above the first tab's content, made on first use. */
    private javax.swing.JPanel bar() {
        if (bar == null) {
            bar = new javax.swing.JPanel(new java.awt.BorderLayout());
            if (getTabCount() > 0) {
                java.awt.Component content = getComponentAt(0);
                javax.swing.JPanel wrapper = new javax.swing.JPanel(new java.awt.BorderLayout());
                setComponentAt(0, wrapper);
                wrapper.add(bar, java.awt.BorderLayout.NORTH);
                wrapper.add(content, java.awt.BorderLayout.CENTER);
            }
        }
        return bar;
    }
}
