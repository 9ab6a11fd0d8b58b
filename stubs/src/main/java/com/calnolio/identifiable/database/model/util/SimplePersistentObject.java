// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.util;

import java.io.Serializable;
import java.util.Objects;

/** A plain serializable value kept in the database; equal when the values are. */
public final class SimplePersistentObject implements Serializable {

    private final Serializable value;

    public SimplePersistentObject(Serializable value) {
        this.value = value;
    }

    public Serializable getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SimplePersistentObject && Objects.equals(value, ((SimplePersistentObject) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
