// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import ln.base_data.time.point.TimeOfDay;

/** A time value. */
public class TimeValueEntry extends PartsValueEntry {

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
    Object[] parts() {
        return new Object[] {time};
    }
}
