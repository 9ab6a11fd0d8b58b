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

    private java.awt.Font font;
    private java.awt.Color foreground;
    private LNCellBackground background;
    private int horizontalAlignment = javax.swing.SwingConstants.LEFT;
    private boolean drawVertical;
    private LNCellRenderer cellRenderer;
    private LNCellBorderStyle[] borderStyles = new LNCellBorderStyle[4];

    /** Copies also the border sides, so the copy's can change alone. */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        LNCellFormat copy = (LNCellFormat) super.clone();
        copy.borderStyles = borderStyles.clone();
        return copy;
    }

    public void setFont(java.awt.Font font) {
        this.font = font;
    }

    public java.awt.Font getFont() {
        return font;
    }

    public void setForeground(java.awt.Color foreground) {
        this.foreground = foreground;
    }

    public java.awt.Color getForeground() {
        return foreground;
    }

    public void setBackground(LNCellBackground background) {
        this.background = background;
    }

    public LNCellBackground getBackground() {
        return background;
    }

    public void setHorizontalAlignment(int alignment) {
        this.horizontalAlignment = alignment;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setVerticalAlignment(int alignment) {
    }

    public void setDrawVertical(boolean drawVertical) {
        this.drawVertical = drawVertical;
    }

    public void setDisabledStyle(boolean disabledStyle) {
    }

    public void setCellRenderer(LNCellRenderer cellRenderer) {
        this.cellRenderer = cellRenderer;
    }

    public LNCellRenderer getCellRenderer() {
        return cellRenderer;
    }

    /** The line of a side: 0 top, 1 bottom, 2 left, 3 right. */
    public void setBorderStyle(int side, LNCellBorderStyle style) {
        borderStyles[side] = style;
    }

    public LNCellBorderStyle getBorderStyle(int side) {
        return borderStyles[side] == null ? LNCellBorderStyle.NONE : borderStyles[side];
    }
}
