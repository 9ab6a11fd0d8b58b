// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.widgets.button.LNCheckBox;

import ln.base_data.i18n.UIText;

/** A check box bound to a boolean of a panel model. */
public class PanelCheckBox extends LNCheckBox implements com.calnolio.lisa.widgets.Usable {

    public PanelCheckBox(UIText text) {
        setText(text.toString());
    }

    public void setModelAndKey(PanelModel model, String key) {
        setSelected(Boolean.TRUE.equals(model.get(key)));
        addActionListener(e -> model.set(key, isSelected()));
        model.getPropertyChangeFacade().addPropertyChangeListener(key, e -> setSelected(Boolean.TRUE.equals(model.get(key))));
    }
    public void setUsable(boolean usable) {
        setEnabled(usable);
    }
    /** The font while not selected and while selected. */
    public void setFonts(java.awt.Font unselected, java.awt.Font selected) {
        setFont(isSelected() ? selected : unselected);
        addItemListener(e -> setFont(isSelected() ? selected : unselected));
    }

    /** Selects or clears the box as the user would, so the bound model takes the value. */
    public void setValue(boolean value) {
        if (isSelected() != value) {
            doClick(0);
        }
    }
}
