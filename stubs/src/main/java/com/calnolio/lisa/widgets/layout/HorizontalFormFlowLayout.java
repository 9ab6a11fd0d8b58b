// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;

import com.calnolio.lisa.widgets.layout.FormAlignment;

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

    public void addColumn(Component component, FormAlignment alignment) {
        addColumn(component);
    }

    /** A column that takes the free width. */
    public void addFillableColumn(Component component, FormAlignment alignment) {
        addColumn(component);
    }

    /** The layout of a row of tool bar buttons. */
    public static HorizontalFormFlowLayout createForToolBarButtons(Container container) {
        return new HorizontalFormFlowLayout(container);
    }

    public static HorizontalFormFlowLayout createNoGap(Container container) {
        HorizontalFormFlowLayout layout = new HorizontalFormFlowLayout(container);
        layout.setHgap(0);
        return layout;
    }
}
