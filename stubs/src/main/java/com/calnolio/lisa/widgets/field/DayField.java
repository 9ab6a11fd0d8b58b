// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.field;

import javax.swing.JTextField;

import com.calnolio.lisa.widgets.Usable;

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

    public Date getValue() {
        return value;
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
