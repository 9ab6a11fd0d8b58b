// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.server.model;

import java.util.Map;

/** Maps class names of older model files to the current ones. */
public final class XMLClassNameConverter {

    private static final Map<String, String> RENAMED = Map.of();

    private XMLClassNameConverter() {
    }

    public static String convertIfConvertable(String className) {
        return RENAMED.getOrDefault(className, className);
    }
}
