// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;

/** Components side by side, left to right. */
public class HorizontalFormFlowLayout extends FlowLayout {

    private final Container container;

    private HorizontalFormFlowLayout(Container container) {
        super(FlowLayout.LEADING, 6, 0);
        this.container = container;
        container.setLayout(this);
    }

    public static HorizontalFormFlowLayout createEmbeddedDefault(Container container) {
        return new HorizontalFormFlowLayout(container);
    }

    public void addColumn(Component component) {
        container.add(component);
        container.revalidate();
    }

    /** A column that takes the spare width (a flow gives each its preferred width). */
    public void addFillableColumn(Component component) {
        addColumn(component);
    }
}
