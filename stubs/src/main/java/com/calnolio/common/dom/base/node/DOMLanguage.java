// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.node;

import java.io.Serializable;

import ln.base_data.other.Symbol;

/** A language of a DOM's labels: its id, flag and name. */
public class DOMLanguage implements Serializable {

    /** The language of a taxonomy that names no other. */
    public static final DOMLanguage GERMAN = new DOMLanguage("de", Symbol.FLAG_GERMANY, "Deutsch");

    private final String id;
    private final Symbol flag;
    private final String name;

    public DOMLanguage(String id, Symbol flag, String name) {
        this.id = id;
        this.flag = flag;
        this.name = name;
    }

    public String getID() {
        return id;
    }

    public String getId() {
        return id;
    }

    public String getLongName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DOMLanguage && ((DOMLanguage) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    /** The language's flag. */
    public Symbol getSymbol() {
        return flag;
    }
}
