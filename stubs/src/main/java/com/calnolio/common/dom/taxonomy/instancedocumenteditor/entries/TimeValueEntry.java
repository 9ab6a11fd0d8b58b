// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.Objects;
import ln.base_data.time.point.TimeOfDay;

/** A time value. */
public class TimeValueEntry implements InstanceDocumentValueEntry {

    private final TimeOfDay time;

    public TimeValueEntry(TimeOfDay time) {
        this.time = time;
    }

    public TimeOfDay getTime() {
        return time;
    }

    @Override
    public boolean isEmpty() {
        return time == null || time.isNIL();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        TimeValueEntry that = (TimeValueEntry) o;
        return Objects.equals(time, that.time);
    }

    @Override
    public int hashCode() {
        return Objects.hash(time);
    }
}
