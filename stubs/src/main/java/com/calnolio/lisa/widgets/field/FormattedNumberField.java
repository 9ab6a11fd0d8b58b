// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.field;

import javax.swing.JTextField;

import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.Usable;

/** A field for a number with fixed decimals within a range; the text parses with the value's decimals. */
public class FormattedNumberField extends JTextField implements Usable {

    private final double minimum;
    private final double maximum;
    private final int decimals;

    public FormattedNumberField() {
        this(new FormattedNumber(0L, 2, false), Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    }

    public FormattedNumberField(FormattedNumber value, double minimum, double maximum) {
        super(12);
        this.minimum = minimum;
        this.maximum = maximum;
        this.decimals = value.getDecimals();
        setHorizontalAlignment(RIGHT);
        setText(value.toString());
    }

    /** The number entered; null where the text is none or out of range. */
    public FormattedNumber getValue() {
        try {
            java.math.BigDecimal number = new java.math.BigDecimal(getText().trim().replace(',', '.'));
            if (number.doubleValue() < minimum || number.doubleValue() > maximum) {
                return null;
            }
            return new FormattedNumber(number.setScale(decimals, java.math.RoundingMode.HALF_UP).unscaledValue().longValue(), decimals, false);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void setUsable(boolean usable) {
        setEnabled(usable);
    }

    /** The width (in columns) of a field for small numbers. */
    public static final int WIDTH_SMALL_NUMBER_FIELD = 4;

    /** Shows the number; null shows nothing. Tells the listeners of "value". */
    public void setValue(FormattedNumber value) {
        FormattedNumber old = getValue();
        setText(value == null ? "" : value.toString());
        firePropertyChange("value", old, value);
    }

    /** A field as wide as the given number of columns. */
    public FormattedNumberField(int width, FormattedNumber value, double minimum, double maximum) {
        this(value, minimum, maximum);
        setColumns(width);
    }
}
