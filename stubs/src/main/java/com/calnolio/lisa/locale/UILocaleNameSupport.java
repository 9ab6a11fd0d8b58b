// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.locale;

import ln.base_data.Data;

/** A name in the user's language. */
public final class UILocaleNameSupport {

    private final Data name;

    public UILocaleNameSupport(Data name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
