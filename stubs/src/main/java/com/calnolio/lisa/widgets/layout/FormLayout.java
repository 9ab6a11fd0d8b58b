// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

/** A grid of cells by column and row; chosen columns and rows take the spare space. */
public class FormLayout extends GridBagLayout {

    private final Container container;

    private FormLayout(Container container) {
        this.container = container;
        container.setLayout(this);
    }

    public static FormLayout createEmbeddedDefault(Container container) {
        return new FormLayout(container);
    }

    public void add(int column, int row, Component component) {
        add(column, row, component, FormAlignment.WEST);
    }

    public void add(int column, int row, Component component, FormAlignment alignment) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = column;
        constraints.gridy = row;
        constraints.anchor = alignment.anchor;
        constraints.fill = alignment.fill;
        constraints.insets = new Insets(2, 2, 2, 2);
        container.add(component, constraints);
    }

    public void addColumnToFillIfSpaceAvailable(int column) {
        columnWeights = weights(columnWeights, column);
        container.revalidate();
    }

    public void addRowToFillIfSpaceAvailable(int row) {
        rowWeights = weights(rowWeights, row);
        container.revalidate();
    }

    private final java.util.Set<Component> crunchable = new java.util.HashSet<>();

    /** The component's row may shrink below its preferred height when space is short. */
    public void setRowToCrunchIfNecessary(Component component, int weight) {
        component.setMinimumSize(new Dimension(component.getMinimumSize().width, 0));
        crunchable.add(component);
    }

    /**
     * Where the container is smaller than its grid wants, GridBagLayout gives every row its minimum height, a crunchable
     * one none at all; so there the crunchable rows take the height that the other rows leave, and their components fill their cells.
     */
    @Override
    public void layoutContainer(Container parent) {
        java.util.List<Component> crunching = new java.util.ArrayList<>();
        for (Component component : crunchable) {
            if (component.getParent() == parent && component.isVisible()) {
                crunching.add(component);
            }
        }
        Dimension preferred = preferredLayoutSize(parent);
        if (crunching.isEmpty() || parent.getWidth() >= preferred.width && parent.getHeight() >= preferred.height) {
            super.layoutContainer(parent);
            return;
        }
        double[] weights = rowWeights;
        java.util.Map<Component, GridBagConstraints> kept = new java.util.HashMap<>();
        rowWeights = null;
        for (Component component : crunching) {
            GridBagConstraints constraints = getConstraints(component);
            kept.put(component, (GridBagConstraints) constraints.clone());
            rowWeights = weights(rowWeights, constraints.gridy);
            constraints.fill = GridBagConstraints.BOTH;
            setConstraints(component, constraints);
        }
        try {
            super.layoutContainer(parent);
        } finally {
            rowWeights = weights;
            kept.forEach(this::setConstraints);
        }
    }

    /** A form starts at its top left corner: space that no column or row takes stays right of and below the grid (GridBagLayout centres it). */
    @Override
    protected void arrangeGrid(Container parent) {
        super.arrangeGrid(parent);
        java.awt.Point origin = getLayoutOrigin();
        Insets insets = parent.getInsets();
        for (Component component : parent.getComponents()) {
            component.setLocation(component.getX() - origin.x + insets.left, component.getY() - origin.y + insets.top);
        }
    }

    /** Space above every component of the row. */
    public void setVerticalGapBefore(int row, FormGap gap) {
        for (Component component : container.getComponents()) {
            if (getConstraints(component).gridy == row) {
                setVerticalGapBefore(component, gap);
            }
        }
    }

    public void setVerticalGapBefore(Component component, FormGap gap) {
        GridBagConstraints constraints = getConstraints(component);
        constraints.insets = new Insets(gap.pixels, constraints.insets.left, constraints.insets.bottom, constraints.insets.right);
        setConstraints(component, constraints);
        container.revalidate();
    }

    private static double[] weights(double[] weights, int index) {
        double[] result = weights == null ? new double[index + 1] : Arrays.copyOf(weights, Math.max(weights.length, index + 1));
        result[index] = 1.0;
        return result;
    }

    public static FormLayout createDefault(Container container) {
        return new FormLayout(container);
    }

    public void addColumnToFillIfSpaceAvailable(Component component) {
        addColumnToFillIfSpaceAvailable(getConstraints(component).gridx);
    }

    public void addRowToFillIfSpaceAvailable(Component component) {
        addRowToFillIfSpaceAvailable(getConstraints(component).gridy);
    }

    /** Columns and rows may shrink below their preferred size anyway: the grid gives way when space is short. */
    public void setColumnToCrunchIfNecessary(int column, int weight) {
    }

    public void setRowToCrunchIfNecessary(int row, int weight) {
    }

    /** Over several columns and rows. */
    public void add(int column, int row, int columns, int rows, Component component) {
        add(column, row, columns, rows, component, FormAlignment.WEST);
    }

    public FormLayout add(int column, int row, int columns, int rows, Component component, FormAlignment alignment) {
        add(column, row, component, alignment);
        GridBagConstraints constraints = getConstraints(component);
        constraints.gridwidth = columns;
        constraints.gridheight = rows;
        setConstraints(component, constraints);
        return this;
    }
    public void setLastRowToFillIfSpaceAvailable(int row) {
        addRowToFillIfSpaceAvailable(row);
    }
    public static final FormAlignment BOTH_FILL = FormAlignment.BOTH_FILL;
    public static final FormAlignment CENTER = FormAlignment.CENTER;
    public static final FormAlignment NORTHWEST = FormAlignment.NORTHWEST;

    /** A form layout on the container; the gap and the border flag are the host's look only. */
    public static FormLayout create(Container container, FormGap gap, boolean border) {
        return createEmbeddedDefault(container);
    }

    /** Space left of the component. */
    public void setHorizontalGapBefore(Component component, FormGap gap) {
        GridBagConstraints constraints = getConstraints(component);
        constraints.insets = new Insets(constraints.insets.top, gap.pixels, constraints.insets.bottom, constraints.insets.right);
        setConstraints(component, constraints);
        container.revalidate();
    }

    /** Which rows and columns of hidden components give up their space (the grid gives up all). */
    public enum HideMode {
        REMOVE_NOTHING, REMOVE_EMPTY_COLUMS, REMOVE_EMPTY_ROWS, REMOVE_EMPTY_ROWS_AND_COLUMNS
    }

    private HideMode hideMode = HideMode.REMOVE_EMPTY_ROWS_AND_COLUMNS;

    public void setHideMode(HideMode hideMode) {
        this.hideMode = hideMode;
    }

    public static final FormAlignment HORIZONTAL_FILL = FormAlignment.HORIZONTAL_FILL;

    /** A layout without gaps between its cells. */
    public static FormLayout createNoGap(Container container) {
        return create(container, null, false);
    }
}
