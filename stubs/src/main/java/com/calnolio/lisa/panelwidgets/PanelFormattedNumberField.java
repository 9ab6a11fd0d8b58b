// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.field.FormattedNumberField;

/** A number field bound to a value of a panel model: the model's value is shown, a number entered goes to the model. */
public class PanelFormattedNumberField extends FormattedNumberField {

    public PanelFormattedNumberField(int width, FormattedNumber value, double minimum, double maximum) {
        super(value, minimum, maximum);
        setColumns(width);
    }

    public void setModelAndKey(PanelModel model, String key) {
        setValue(model.get(key));
        addActionListener(e -> model.set(key, getValue()));
        addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                model.set(key, getValue());
            }
        });
    }

    /** Shows the value where it is a number; anything else shows nothing. */
    public void setValue(Object value) {
        setValue(value instanceof FormattedNumber ? (FormattedNumber) value : null);
    }
}
