// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

import javax.swing.JTable;

/** A table whose clicks and context menu a control model decides. */
public class LNTable extends JTable {

    private LNTableControlModel controlModel = new LNTableControlModel() {
    };
    private boolean addCPMenuItems = true;

    public void setControlModel(LNTableControlModel controlModel) {
        this.controlModel = controlModel;
    }

    public LNTableControlModel getControlModel() {
        return controlModel;
    }

    /** Whether the context menu gets copy and paste of its own. */
    public void setAddCPMenuItems(boolean add) {
        this.addCPMenuItems = add;
    }

    /** The columns (all for -1) take their preferred widths. */
    public void adjustToPreferredColumnWidth(int column, boolean includeLabels) {
        for (int c = 0; c < getColumnCount(); c++) {
            if (column >= 0 && c != column) {
                continue;
            }
            int width = 40;
            for (int r = 0; r < getRowCount(); r++) {
                java.awt.Component component = prepareRenderer(getCellRenderer(r, c), r, c);
                width = Math.max(width, component.getPreferredSize().width + 8);
            }
            getColumnModel().getColumn(c).setPreferredWidth(width);
        }
    }

    /** All columns take their preferred widths. */
    public void adjustToPreferredColumnWidth(boolean includeLabels) {
        adjustToPreferredColumnWidth(-1, includeLabels);
    }
}
