// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import ln.base_data.Data;
import ln.ui_x.XComponent;

/** A link: a flat button with blue text. */
public class LNHyperlink extends JButton implements Usable, XComponent {

    public LNHyperlink() {
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setContentAreaFilled(false);
        setForeground(Color.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setHorizontalAlignment(LEADING);
    }

    public LNHyperlink(Data text) {
        this();
        setText(text);
    }

    public void setText(Data text) {
        setText(text == null ? "" : text.toString());
    }

    @Override
    public void setUsable(boolean usable) {
        setEnabled(usable);
    }
    @Override
    public boolean isUsable() {
        return isEnabled();
    }

    /** The colour of the link while the mouse is not over it. */
    public void setUnarmedForeground(java.awt.Color color) {
        setForeground(color);
    }
}
