// Stand-in for the host platform: only what this project calls (the stand-in's own base of its value entries).
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.util.Arrays;

/** A value entry equal to an entry of its own class whose parts are equal. */
abstract class PartsValueEntry implements InstanceDocumentValueEntry {

    /** What the entry holds, in order. */
    abstract Object[] parts();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(parts(), ((PartsValueEntry) o).parts());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts());
    }
}
