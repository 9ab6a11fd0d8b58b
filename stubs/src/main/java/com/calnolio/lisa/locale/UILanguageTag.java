// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.locale;

import ln.base_data.text.Name;

/** A language the user interface can show, by its name. */
public final class UILanguageTag {

    private final Name name;

    public UILanguageTag(Name name) {
        this.name = name;
    }

    public Name getName() {
        return name;
    }
}
