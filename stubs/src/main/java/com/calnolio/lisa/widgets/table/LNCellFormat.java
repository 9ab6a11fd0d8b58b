// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

import java.awt.Component;

/** How table cells look and are edited. */
public class LNCellFormat implements Cloneable {

    private Component cellEditor;

    public LNCellFormat cloneFormat() {
        try {
            return (LNCellFormat) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setCellEditor(Component cellEditor) {
        this.cellEditor = cellEditor;
    }

    private DefaultLNCellContentFormatter cellContentFormatter = new DefaultLNCellContentFormatter();
    private boolean editable = true;

    public Component getCellEditor() {
        return cellEditor;
    }

    public void setCellContentFormatter(DefaultLNCellContentFormatter formatter) {
        this.cellContentFormatter = formatter;
    }

    public DefaultLNCellContentFormatter getCellContentFormatter() {
        return cellContentFormatter;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
