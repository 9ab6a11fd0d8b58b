// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc;

import java.awt.Color;
import java.awt.Insets;

import ln.base_data.Data;

/** A paragraph format of a style sheet: its id, colour, margins and alignment (1 left, 2 centre, 3 right). */
public class ParagraphStyle {

    private final Data name;
    private final String id;
    private Color foreground = Color.BLACK;
    private Insets margin = new Insets(0, 0, 0, 0);
    private byte horizontalAlignment = 1;

    public ParagraphStyle(Data name, String id, boolean userVisible, boolean editable, Object base) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Color getForeground() {
        return foreground;
    }

    public Insets getMargin() {
        return (Insets) margin.clone();
    }

    public void setMargin(Insets margin) {
        this.margin = (Insets) margin.clone();
    }

    public void setHorizontalAlignment(byte alignment) {
        this.horizontalAlignment = alignment;
    }

    /** The style as CSS. */
    public String toCSS() {
        return "p." + id + " { color: #" + Integer.toHexString(foreground.getRGB() & 0xffffff) + "; text-align: "
                + (horizontalAlignment == 3 ? "right" : horizontalAlignment == 2 ? "center" : "left") + "; margin: "
                + margin.top + "px " + margin.right + "px " + margin.bottom + "px " + margin.left + "px; }";
    }
}
