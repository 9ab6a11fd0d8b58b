// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.Objects;
import ln.base_data.time.point.Date;

/** A date value. */
public class DateValueEntry implements InstanceDocumentValueEntry {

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
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        DateValueEntry that = (DateValueEntry) o;
        return Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        return Objects.hash(date);
    }
}
