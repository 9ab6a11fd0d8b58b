// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.navigation;

import java.util.LinkedHashMap;
import java.util.Map;

/** A link to an object of the model: "internal://OID", with parameters. */
public final class InternalURL {

    public static final String PREFIX = "internal://";

    private final long objectID;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    private InternalURL(long objectID) {
        this.objectID = objectID;
    }

    public static InternalURL create(long objectID) {
        return new InternalURL(objectID);
    }

    /** Stand-in internal: the URL of the given text; its parameters are left out. */
    public static InternalURL parse(String url) {
        if (!url.startsWith(PREFIX)) {
            throw new IllegalArgumentException("No internal URL: " + url);
        }
        int end = url.indexOf('?');
        return new InternalURL(Long.parseLong(url.substring(PREFIX.length(), end < 0 ? url.length() : end)));
    }

    public long getObjectID() {
        return objectID;
    }

    public void put(String key, String value) {
        parameters.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder url = new StringBuilder(PREFIX).append(objectID);
        char separator = '?';
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            url.append(separator).append(parameter.getKey()).append('=').append(parameter.getValue());
            separator = '&';
        }
        return url.toString();
    }

    /** The URL of the text with its parameters. */
    public static InternalURL tryParseInternalReference(String url) throws java.net.MalformedURLException {
        try {
            InternalURL internalURL = parse(url);
            int start = url.indexOf('?');
            if (start >= 0) {
                for (String parameter : url.substring(start + 1).split("&")) {
                    int equals = parameter.indexOf('=');
                    if (equals > 0) {
                        internalURL.put(parameter.substring(0, equals), parameter.substring(equals + 1));
                    }
                }
            }
            return internalURL;
        } catch (RuntimeException e) {
            throw new java.net.MalformedURLException(url);
        }
    }

    /** The parameter's value; null for none. */
    public String getString(String key) {
        return parameters.get(key);
    }
}
