// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.navigation;

import java.util.LinkedHashMap;
import java.util.Map;

/** A link to a model object inside the application, with parameters. */
public final class InternalURL {

    private final long objectID;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    private InternalURL(long objectID) {
        this.objectID = objectID;
    }

    public static InternalURL create(long objectID) {
        return new InternalURL(objectID);
    }

    public void put(String key, String value) {
        parameters.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder url = new StringBuilder("ln://object/").append(objectID);
        char separator = '?';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            url.append(separator).append(parameter.getKey()).append('=').append(parameter.getValue());
            separator = '&';
        }
        return url.toString();
    }
}
