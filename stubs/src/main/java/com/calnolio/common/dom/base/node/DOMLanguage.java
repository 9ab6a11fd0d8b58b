// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.node;

import java.io.Serializable;
import java.util.Objects;

/** A language of a DOM model: its id ("de") and long name. */
public final class DOMLanguage implements Serializable {

    public static final DOMLanguage GERMAN = new DOMLanguage("de", "Deutsch");

    private final String id;
    private final String longName;

    public DOMLanguage(String id, String longName) {
        this.id = id;
        this.longName = longName;
    }

    public String getID() {
        return id;
    }

    public String getId() {
        return id;
    }

    public String getLongName() {
        return longName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DOMLanguage && ((DOMLanguage) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return longName;
    }
}
