// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

import javax.swing.JTextField;

import com.calnolio.lisa.util.NaturalFormattedNumber;

/** A field for a whole number between min and max, bound to a number of a panel model. */
public class PanelNaturalFormattedNumberField extends JTextField {

    private final double min;
    private final double max;

    public PanelNaturalFormattedNumberField(NaturalFormattedNumber value, double min, double max) {
        super(value.toString(), 5);
        this.min = min;
        this.max = max;
    }

    public void setModelAndKey(PanelModel model, String key) {
        show(model.get(key));
        addActionListener(e -> {
            try {
                long value = Long.parseLong(getText().trim());
                if (value >= min && value <= max) {
                    model.set(key, new NaturalFormattedNumber(value, true));
                }
            } catch (NumberFormatException ignored) {
                // not a number: the model keeps its value
            }
            show(model.get(key));
        });
        model.getPropertyChangeFacade().addPropertyChangeListener(key, e -> show(model.get(key)));
    }

    private void show(Object value) {
        setText(value == null ? "" : String.valueOf(((Number) value).longValue()));
    }
}
