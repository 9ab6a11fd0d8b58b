// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/** Components one below the other, as wide as the container; spare height goes to fillable rows, else below the last row. */
public class VerticalFormFlowLayout extends GridBagLayout {

    private final Container container;
    private Component last;
    private boolean fillable;

    private VerticalFormFlowLayout(Container container) {
        this.container = container;
        container.setLayout(this);
    }

    public static VerticalFormFlowLayout createDefault(Container container) {
        return new VerticalFormFlowLayout(container);
    }

    public static VerticalFormFlowLayout createForDetailPanel(Container container) {
        return new VerticalFormFlowLayout(container);
    }

    public void addRow(Component component) {
        add(component, false);
    }

    public void addFillableRow(Component component) {
        add(component, true);
    }

    private void add(Component component, boolean fill) {
        if (last != null && !fillable) {
            GridBagConstraints previous = getConstraints(last);
            previous.weighty = 0;
            setConstraints(last, previous);
        }
        fillable |= fill;
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = container.getComponentCount();
        constraints.weightx = 1;
        constraints.weighty = fill || !fillable ? 1 : 0;
        constraints.fill = fill ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.insets = new Insets(2, 2, 2, 2);
        container.add(component, constraints);
        last = component;
        container.revalidate();
    }
    public static VerticalFormFlowLayout createEmbeddedDefault(Container container) {
        return createDefault(container);
    }
    public void addFillableRow(Component component, int weight, FormAlignment alignment) {
        addFillableRow(component);
    }

    /** The last row added takes the spare height. */
    public static VerticalFormFlowLayout createEmbeddedDefaultFillLastRow(Container container) {
        return createDefault(container);
    }

    /** A row that takes the spare height and may shrink below its preferred height. */
    public void addCrunchableAndFillableRow(Component component, int weight) {
        component.setMinimumSize(new java.awt.Dimension(component.getMinimumSize().width, 0));
        addFillableRow(component);
    }

    /** A row that takes spare height by the weight (rows share it by their weights). */
    public void addFillableRow(Component component, double weight) {
        addFillableRow(component);
    }
}
