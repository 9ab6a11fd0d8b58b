// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import javax.swing.JLabel;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.XComponent;

public class LNLabel extends JLabel implements XComponent {

    private LNLabel(String text) {
        super(text);
    }

    public static LNLabel createCaption(UIText text) {
        return new LNLabel(text.toString());
    }

    public LNLabel(Data text) {
        this(text.toString());
    }

    public static LNLabel createText(Data text) {
        return new LNLabel(text.toString());
    }

    public static LNLabel createEmptyText() {
        return new LNLabel("");
    }

    public static LNLabel createMessageLabel(Data text) {
        return new LNLabel(text.toString());
    }

    public void setText(Data text) {
        setText(text == null ? "" : text.toString());
    }

    public static LNLabel createCaption(Data text) {
        return new LNLabel(text.toString());
    }

    /** The headline of a part of a panel. */
    public static LNLabel createInnerHeadline(ln.base_data.i18n.UIText text) {
        LNLabel label = new LNLabel(text);
        label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD));
        return label;
    }

    /** A label as a menu's text, bold where asked. */
    public static LNLabel createMenuLabel(Data text, boolean bold) {
        LNLabel label = new LNLabel(text);
        if (bold) {
            label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD));
        }
        return label;
    }

    /** A headline above a dialog's content. */
    public static LNLabel createOuterHeadline(Data text) {
        LNLabel label = new LNLabel(text);
        label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD, label.getFont().getSize2D() + 2));
        return label;
    }
}
