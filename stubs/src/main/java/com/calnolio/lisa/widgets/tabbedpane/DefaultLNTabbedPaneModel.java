// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.tabbedpane;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;

/** The tabs of a tabbed pane: components with titles. */
public class DefaultLNTabbedPaneModel {

    private final List<Component> components = new ArrayList<>();
    private final List<Data> titles = new ArrayList<>();
    private final List<LNTabbedPaneModelListener> listeners = new ArrayList<>();

    public void addTab(Component component, Data title) {
        components.add(component);
        titles.add(title);
        fireModelChanged();
    }

    public List<Component> getComponents() {
        return components;
    }

    public List<Data> getTitles() {
        return titles;
    }

    private int currentTab;

    public int getTabCount() {
        return components.size();
    }

    public Component getTabAt(int index) {
        return components.get(index);
    }

    /** The chosen tab, null for none. */
    public Component getCurrentTab() {
        return components.isEmpty() ? null : components.get(currentTab);
    }

    /** The index of the chosen tab, -1 for none. */
    public int getCurrentTabIndex() {
        return components.isEmpty() ? -1 : currentTab;
    }

    /** Chooses the tab unless a listener vetoes. */
    public void setCurrentTabIndex(int index) {
        if (index == currentTab) {
            return;
        }
        LNTabbedPaneModelEvent event = new LNTabbedPaneModelEvent(this);
        try {
            for (LNTabbedPaneModelListener listener : new ArrayList<>(listeners)) {
                listener.modelWillChange(event);
            }
        } catch (com.calnolio.lisa.beans.VetoException e) {
            listeners.forEach(l -> l.modelChanged(event));
            return;
        }
        currentTab = index;
        new ArrayList<>(listeners).forEach(l -> l.modelChanged(event));
    }

    public void addLNTabbedPaneModelListener(LNTabbedPaneModelListener listener) {
        listeners.add(listener);
    }

    public void removeLNTabbedPaneModelListener(LNTabbedPaneModelListener listener) {
        listeners.remove(listener);
    }

    private void fireModelChanged() {
        LNTabbedPaneModelEvent event = new LNTabbedPaneModelEvent(this);
        new ArrayList<>(listeners).forEach(l -> l.modelChanged(event));
    }
}
