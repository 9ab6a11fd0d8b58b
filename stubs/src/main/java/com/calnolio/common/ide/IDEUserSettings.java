// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide;

import java.util.HashMap;
import java.util.Map;

/** A user's settings of the IDE for one program, by key. */
public class IDEUserSettings {

    private final Map<String, Object> settings = new HashMap<>();

    public IDEUserSettings(Map<String, Object> settings) {
        if (settings != null) {
            this.settings.putAll(settings);
        }
    }

    public void storeUserSettings(Map<String, Object> target) {
        target.putAll(settings);
    }
}
