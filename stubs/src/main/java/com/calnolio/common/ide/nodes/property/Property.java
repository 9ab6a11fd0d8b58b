// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes.property;

import java.io.Serializable;

/** A node property, by its key. */
public final class Property implements Serializable {

    private final String key;

    public Property(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Property && ((Property) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
