// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTabbedPane;

/** The tabs of a section. */
public class DPSectionTabManager {

    private final List<DPSectionTab> tabs = new ArrayList<>();
    private final JTabbedPane pane = new JTabbedPane();

    public DPSectionTabManager(DPSectionTab first, DPSectionTab[] more) {
        tabs.add(first);
        tabs.addAll(Arrays.asList(more));
    }

    public void initUI() {
        pane.removeAll();
        for (DPSectionTab tab : tabs) {
            if (tab.isShow()) {
                tab.manager = this;
                tab.initUI();
                pane.addTab(tab.getTitle().toString(), tab);
            }
        }
    }

    public Component getUIComponent() {
        return pane;
    }

    public void initDPSection(DPSection section) {
        tabs.forEach(tab -> tab.initDPSection(section));
    }

    public void setUsable(boolean usable) {
        tabs.forEach(tab -> tab.setUsable(usable));
    }

    public void activate() {
        tabs.forEach(DPSectionTab::activate);
    }

    public void deactivate() {
        tabs.forEach(DPSectionTab::deactivate);
    }

    private final List<com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelListener> tabListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    {
        pane.addChangeListener(e -> {
            com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelEvent event = new com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelEvent(this);
            tabListeners.forEach(l -> l.modelChanged(event));
        });
    }

    public DPSectionTabManager(List<? extends DPSectionTab> tabs) {
        this.tabs.addAll(tabs);
    }

    /** The tab shown, null before initUI. */
    public DPSectionTab getSelectedTab() {
        return (DPSectionTab) pane.getSelectedComponent();
    }

    public void setSelectedTab(int index) {
        pane.setSelectedIndex(index);
    }

    public int getCurrentTabIndex() {
        return pane.getSelectedIndex();
    }

    /** Hears each change of the tab shown. */
    public void addLNTabbedPaneModelListener(com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelListener listener) {
        tabListeners.add(listener);
    }

    public void removeLNTabbedPaneModelListener(com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelListener listener) {
        tabListeners.remove(listener);
    }

    public void setSelectedTab(DPSectionTab tab) {
        if (pane.indexOfComponent(tab) >= 0) {
            pane.setSelectedComponent(tab);
        }
    }

    void updateTab(DPSectionTab tab) {
        int index = pane.indexOfComponent(tab);
        if (index >= 0) {
            pane.setTitleAt(index, tab.getTitle().toString());
            pane.setToolTipTextAt(index, tab.getSymbol().isNIL() ? null : String.valueOf(tab.getSymbol()));
        }
    }
}
