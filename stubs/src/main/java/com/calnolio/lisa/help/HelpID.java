// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.help;

/** The key of a help page. */
public final class HelpID {

    private final String key;

    private HelpID(String key) {
        this.key = key;
    }

    public static HelpID create(String key) {
        return new HelpID(key);
    }

    @Override
    public String toString() {
        return key;
    }
}
