// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.toolbar;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;

/** A named group of tool bar buttons. */
public class ToolBarGroup {

    private final String name;
    private final List<Component> components = new ArrayList<>();

    public ToolBarGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void add(Component component) {
        components.add(component);
    }

    public void add(Component component, int index) {
        components.add(Math.min(index, components.size()), component);
    }

    /** A button that runs the action. */
    public void add(Action action) {
        add(new JButton(action));
    }

    public List<Component> getComponents() {
        return components;
    }
}
