// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.toolbar;

import java.util.ArrayList;
import java.util.List;

/** Groups of tool bar buttons, in order. */
public class ToolBar {

    private final List<ToolBarGroup> groups = new ArrayList<>();

    public ToolBarGroup getOrCreateToolBarGroup(String name) {
        for (ToolBarGroup group : groups) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        ToolBarGroup group = new ToolBarGroup(name);
        groups.add(group);
        return group;
    }

    public void addGroup(ToolBarGroup group) {
        groups.add(group);
    }

    public List<ToolBarGroup> getGroups() {
        return groups;
    }

    /** The group of the name; null for none. */
    public ToolBarGroup getToolBarGroup(String name) {
        return groups.stream().filter(group -> group.getName().equals(name)).findFirst().orElse(null);
    }

    private final List<Listener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Hears that the tool bar's groups changed. */
    public interface Listener {

        void toolBarChanged();
    }

    public void addToolBarListener(Listener listener) {
        listeners.add(listener);
    }

    /** The groups' buttons changed: the listeners update. */
    public void toolBarGroupChanged() {
        listeners.forEach(Listener::toolBarChanged);
    }
}
