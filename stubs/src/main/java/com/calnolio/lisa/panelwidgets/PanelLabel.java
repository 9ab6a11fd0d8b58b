// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

import javax.swing.JLabel;

/** A label that shows a value of a panel model. */
public class PanelLabel extends JLabel {
    private PanelModel model;
    private String key;

    /** The label shows the value under the key and follows its changes. */
    public void setModelAndKey(PanelModel model, String key) {
        this.model = model;
        this.key = key;
        model.getPropertyChangeFacade().addPropertyChangeListener(key, e -> update());
        update();
    }

    private void update() {
        Object value = model.get(key);
        setText(value == null ? "" : value.toString());
    }

    /** The shown value as data; NIL where there is none. */
    public ln.base_data.Data getTextAsData() {
        Object value = model == null ? null : model.get(key);
        return value instanceof ln.base_data.Data ? (ln.base_data.Data) value : ln.base_data.text.Text.safeValueOf(value == null ? null : value.toString());
    }
}
