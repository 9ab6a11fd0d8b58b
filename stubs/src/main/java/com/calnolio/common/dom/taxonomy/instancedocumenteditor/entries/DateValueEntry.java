// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import ln.base_data.time.point.Date;

/** A date value. */
public class DateValueEntry extends PartsValueEntry {

    private final Date date;

    public DateValueEntry(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean isEmpty() {
        return date == null || date.isNIL();
    }

    @Override
    Object[] parts() {
        return new Object[] {date};
    }
}
