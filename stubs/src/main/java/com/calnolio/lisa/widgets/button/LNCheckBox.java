// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.button;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JCheckBox;

public class LNCheckBox extends JCheckBox {

    /** At least as tall as the other component. */
    public void setMinimumHeightLike(Component other) {
        setMinimumSize(new Dimension(getMinimumSize().width, other.getPreferredSize().height));
    }

    @Override
    public void paintComponent(java.awt.Graphics g) {
        super.paintComponent(g);
    }

    public LNCheckBox() {
    }

    public LNCheckBox(ln.base_data.Data text, boolean selected) {
        super(String.valueOf(text), selected);
    }

    /** The renderer of table cells shown as such a check box. */
    public com.calnolio.lisa.widgets.table.LNCellRenderer getCellRenderer() {
        return new com.calnolio.lisa.widgets.table.LNCellRenderer();
    }

    public LNCheckBox(ln.base_data.Data text) {
        super(String.valueOf(text));
    }
}
