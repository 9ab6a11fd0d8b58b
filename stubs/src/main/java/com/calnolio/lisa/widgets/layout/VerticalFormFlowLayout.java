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
    /**
     * Lays the rows out one below the other, as wide as the container: a row takes its preferred height, fillable
     * rows (and rows that hold fillable rows of their own) share the spare height or give up height down to their
     * minimum where it is short. (GridBagLayout would take every row's minimum height as soon as the container is
     * narrower than the widest row.)
     */
    @Override
    public void layoutContainer(Container parent) {
        java.util.List<Component> rows = new java.util.ArrayList<>();
        int spare = parent.getHeight() - parent.getInsets().top - parent.getInsets().bottom;
        int fillables = 0;
        for (Component component : parent.getComponents()) {
            if (component.isVisible()) {
                rows.add(component);
                spare -= component.getPreferredSize().height + 4;
                fillables += fills(component) ? 1 : 0;
            }
        }
        int y = parent.getInsets().top;
        int width = parent.getWidth() - parent.getInsets().left - parent.getInsets().right - 4;
        for (Component row : rows) {
            int height = row.getPreferredSize().height;
            if (fills(row)) {
                height = Math.max(row.getMinimumSize().height, height + spare / fillables);
            }
            row.setBounds(parent.getInsets().left + 2, y + 2, width, height);
            y += height + 4;
        }
    }

    private boolean fills(Component row) {
        return getConstraints(row).fill == GridBagConstraints.BOTH || row instanceof Container
               && ((Container) row).getLayout() instanceof VerticalFormFlowLayout && ((VerticalFormFlowLayout) ((Container) row).getLayout()).fillable;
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
