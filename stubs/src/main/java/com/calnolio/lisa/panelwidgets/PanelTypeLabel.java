// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

import javax.swing.JLabel;

/** Shows a node's type and OID from a panel model. */
public class PanelTypeLabel extends JLabel {

    public static PanelTypeLabel createForElementConfiguration() {
        return new PanelTypeLabel();
    }

    public void setModelAndKey(PanelModel model, String typeKey, String oidKey) {
        Runnable show = () -> setText(model.get(typeKey) + " (OID " + model.get(oidKey) + ")");
        show.run();
        model.getPropertyChangeFacade().addPropertyChangeListener(e -> show.run());
    }
}
