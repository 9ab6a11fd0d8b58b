// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.util;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import com.calnolio.lisa.widgets.table.LNCellRenderer;
import com.calnolio.ui_scaling.dto.UIScaleContext;

/** A box that steps through its choices on each click; a renderer paints the current one. */
public class LNMultiCheckBox extends JComponent {

    /** Paints a choice into the box. */
    public interface ContentRenderer {

        void paintContent(Graphics g, Object value, boolean enabled, UIScaleContext scaleContext);
    }

    private final Object[] choices;
    private final ContentRenderer renderer;
    private Object value;

    public LNMultiCheckBox(Object[] choices, Object value, ContentRenderer renderer) {
        this.choices = choices.clone();
        this.value = value;
        this.renderer = renderer;
        setPreferredSize(new java.awt.Dimension(12, 12));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (isEnabled()) {
                    setValue(next());
                }
            }
        });
    }

    private Object next() {
        int index = java.util.Arrays.asList(choices).indexOf(value);
        return choices[(index + 1) % choices.length];
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        Object old = this.value;
        this.value = value;
        firePropertyChange("value", old, value);
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        renderer.paintContent(g, value, isEnabled(), new UIScaleContext(1.0));
    }

    /** Renders cells as the box does. */
    public LNCellRenderer getCellRenderer() {
        return new LNCellRenderer();
    }
}
