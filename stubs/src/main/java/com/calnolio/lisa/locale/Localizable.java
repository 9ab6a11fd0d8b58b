// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.locale;

/** A component whose texts follow the user's language. */
public interface Localizable {

    void localeChanged();
}
