// Stand-in for the host platform: only what this project calls (the stand-in's own base of its detail rows).
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline;

import java.io.Serializable;
import java.util.Arrays;

/** A detail row equal to a row of its own class whose parts are equal. */
abstract class PartsEntry implements Serializable {

    /** What the row holds, in order. */
    abstract Object[] parts();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(parts(), ((PartsEntry) o).parts());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts());
    }
}
