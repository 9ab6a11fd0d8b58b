// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections.elementpanel;

import java.awt.Component;

import javax.swing.JPanel;

import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

/** The panel beside a tree that shows the details of the selected element. */
public class DetailOutlinePanel extends JPanel {

    /** Shows the component as the details; null shows none. */
    public void setDetailPanelComponent(ln.ui_x.XComponent component, FormAlignment alignment, boolean scrollable) {
        removeAll();
        if (component != null) {
            FormLayout layout = FormLayout.createEmbeddedDefault(this);
            layout.add(0, 0, (Component) component, alignment);
            layout.addColumnToFillIfSpaceAvailable(0);
            layout.addRowToFillIfSpaceAvailable(0);
        }
        revalidate();
        repaint();
    }
}
