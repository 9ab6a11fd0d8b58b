// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes.util;

/** Holds one value that several parts share. */
public final class ObjectContainer<T> {

    private T value;

    public ObjectContainer(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
