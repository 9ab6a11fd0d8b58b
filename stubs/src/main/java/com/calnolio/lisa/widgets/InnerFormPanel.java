// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

import ln.ui_x.XComponent;

/** A panel without border inside a form. */
public class InnerFormPanel extends LNPanel implements XComponent {

    {
        // see-through, as a part of its form: a filler sharing a cell paints nothing over its neighbour
        setOpaque(false);
    }

    public static InnerFormPanel createWithHorizontalEmbeddedDefault(Component[] components) {
        InnerFormPanel panel = new InnerFormPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEADING, 4, 0));
        for (Component component : components) {
            panel.add(component);
        }
        return panel;
    }
    public void activate() {
    }

    public void deactivate() {
    }

    public void uiScaleContextChanged(com.calnolio.ui_scaling.dto.UIScaleContext context) {
    }

    public void setScrollableTracksViewPortWidth(boolean tracks) {
    }

    public static InnerFormPanel createWithVerticalRadioButtonsLayout(Component[] components) {
        InnerFormPanel panel = new InnerFormPanel();
        panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS));
        for (Component component : components) {
            panel.add(component);
        }
        return panel;
    }
}
