// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

import javax.swing.JToggleButton;

/** A radio button's state bound to a boolean of a panel model: selected when the value equals the button's value. */
public class PanelRadioButtonModel extends JToggleButton.ToggleButtonModel {

    private final PanelModel model;
    private final String key;
    private final Object value;

    public PanelRadioButtonModel(PanelModel model, String key, Object value) {
        this.model = model;
        this.key = key;
        this.value = value;
        model.getPropertyChangeFacade().addPropertyChangeListener(key, e -> fireStateChanged());
    }

    @Override
    public boolean isSelected() {
        return value.equals(model.get(key));
    }

    /** A selection sets the panel model's value; the button's item listeners hear it as of a plain radio button. */
    @Override
    public void setSelected(boolean selected) {
        boolean changed = selected && !isSelected();
        if (changed) {
            model.set(key, value);
        }
        super.setSelected(selected);
        if (changed) {
            fireItemStateChanged(new java.awt.event.ItemEvent(this, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, this, java.awt.event.ItemEvent.SELECTED));
        }
    }
}
