// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import ln.base_data.time.point.Date;
import ln.base_data.time.point.TimeOfDay;

/** A date with a time of day. */
public class DateTimeValueEntry extends PartsValueEntry {

    private final Date date;
    private final TimeOfDay time;

    public DateTimeValueEntry(Date date, TimeOfDay time) {
        this.date = date;
        this.time = time;
    }

    public Date getDate() {
        return date;
    }

    public TimeOfDay getTime() {
        return time;
    }

    @Override
    public boolean isEmpty() {
        return (date == null || date.isNIL()) && (time == null || time.isNIL());
    }

    @Override
    Object[] parts() {
        return new Object[] {date, time};
    }
}
