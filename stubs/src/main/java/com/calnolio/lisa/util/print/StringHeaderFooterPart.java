// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util.print;

import ln.base_data.Data;

/** A text in a page header or footer. */
public final class StringHeaderFooterPart {

    private final Data text;

    public StringHeaderFooterPart(Data text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return String.valueOf(text);
    }
}
