// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.field;

import javax.swing.JTextField;

import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;

import ln.base_data.i18n.UIText;
import ln.base_data.time.point.Date;

/** A field for a day between a first and a last day. */
public class DayField extends JTextField implements Usable {

    private final Date first;
    private final Date last;
    private Date value;

    public DayField(Date value, Date first, Date last) {
        super(10);
        this.first = first;
        this.last = last;
        this.value = value;
        setText(value.isNIL() ? "" : value.toString());
    }

    /** The day typed (German or ISO form): NIL for none; a text that is no day of the range is refused with a message and the day before stays. */
    public Date getValue() {
        try {
            Date day = getText().isBlank() ? Date.NIL : Date.TYPE.parse(ln.base_data.text.Text.valueOf(getText()), null);
            if (day.isNIL() || within(day, first, last) && within(day, maxFirst, maxLast)) {
                value = day;
                return value;
            }
        } catch (ln.base_data.InvalidDataException e) {
            // no day: refused below
        }
        LNOptionPane.showErrorMessage(this, UIText.DE("Datum"), UIText.DE("'" + getText().trim() + "' ist kein Tag des erlaubten Zeitraums (etwa 31.12.2024)."));
        setText(value.isNIL() ? "" : value.toString());
        return value;
    }

    private static boolean within(Date day, Date from, Date to) {
        return (from == null || from.isNIL() || !day.isBefore(from)) && (to == null || to.isNIL() || !day.isAfter(to));
    }

    /** Shows the day; null shows none. */
    public void setValue(Date day) {
        value = day == null ? Date.NIL : day;
        setText(value.toString());
    }

    @Override
    public void setUsable(boolean usable) {
        setEditable(usable);
    }
    private Date maxFirst;
    private Date maxLast;

    /** Only days in the range can be entered. */
    public void setMaxDayRange(Date first, Date last) {
        this.maxFirst = first;
        this.maxLast = last;
    }

    /** A field for any day, empty at first. */
    public DayField() {
        this(Date.NIL, Date.NIL, Date.NIL);
    }
}
