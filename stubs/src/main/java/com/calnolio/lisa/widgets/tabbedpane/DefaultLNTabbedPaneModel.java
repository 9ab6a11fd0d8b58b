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

    public void addTab(Component component, Data title) {
        components.add(component);
        titles.add(title);
    }

    public List<Component> getComponents() {
        return components;
    }

    public List<Data> getTitles() {
        return titles;
    }
}
