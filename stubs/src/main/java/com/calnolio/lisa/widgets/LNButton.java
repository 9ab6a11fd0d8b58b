// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import javax.swing.JButton;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

public class LNButton extends JButton implements Usable {

    public static LNButton createToolbarButton(Data text, Symbol symbol, Data toolTip) {
        return toolbarButton(new LNButton(), text, symbol, toolTip);
    }

    /** The stand-in has no art: a tool bar button without text shows its symbol's name, which is not its (empty) action command. */
    static <B extends javax.swing.AbstractButton> B toolbarButton(B button, Data text, Symbol symbol, Data toolTip) {
        button.setText(text.isNIL() ? symbol.toString() : text.toString());
        button.setActionCommand("");
        button.setToolTipText(toolTip.toString());
        return button;
    }

    @Override
    public void setUsable(boolean usable) {
        setEnabled(usable);
    }
    /** An icon given to a button. */
    public static class IconWrapper implements javax.swing.Icon {

        private final javax.swing.Icon icon;
        private final java.awt.Dimension size;

        public IconWrapper(javax.swing.Icon icon, java.awt.Dimension size) {
            this.icon = icon;
            this.size = size;
        }

        public javax.swing.Icon getInternalIcon() {
            return icon;
        }

        public java.awt.Dimension getWrappedIconSize() {
            return new java.awt.Dimension(icon.getIconWidth(), icon.getIconHeight());
        }

        @Override
        public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
            java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
            g2.translate(x, y);
            g2.scale(size.getWidth() / Math.max(1, icon.getIconWidth()), size.getHeight() / Math.max(1, icon.getIconHeight()));
            icon.paintIcon(c, g2, 0, 0);
            g2.dispose();
        }

        @Override
        public int getIconWidth() {
            return size.width;
        }

        @Override
        public int getIconHeight() {
            return size.height;
        }
    }

    public LNButton() {
    }

    public LNButton(ln.base_data.Data text) {
        super(String.valueOf(text));
    }

    public boolean isUsable() {
        return isEnabled();
    }

    public LNButton(ln.base_data.Data text, ln.base_data.other.Symbol symbol) {
        this(text);
    }

    public void setText(ln.base_data.Data text) {
        setText(String.valueOf(text));
    }
}
