// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.sections.elementpanel;

import javax.swing.JLabel;

import com.calnolio.lisa.widgets.layout.FormAlignment;

/** A detail panel that says so where there are no details. */
public class DetailOutlinePanelWithNoDetailsLabel extends DetailOutlinePanel {

    public DetailOutlinePanelWithNoDetailsLabel(boolean scrollable) {
        setDetailPanelComponent(null, FormAlignment.CENTER, scrollable);
    }

    @Override
    public void setDetailPanelComponent(ln.ui_x.XComponent component, FormAlignment alignment, boolean scrollable) {
        super.setDetailPanelComponent(component != null ? component : new NoDetails(),
                component != null ? alignment : FormAlignment.CENTER, scrollable);
    }

    private static final class NoDetails extends JLabel implements ln.ui_x.XComponent {

        NoDetails() {
            super("Keine Details vorhanden");
        }
    }
}
