// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.navigation;

/** A link to an object of the model: "internal://OID". */
public final class InternalURL {

    public static final String PREFIX = "internal://";

    private final long objectID;

    private InternalURL(long objectID) {
        this.objectID = objectID;
    }

    public static InternalURL create(long objectID) {
        return new InternalURL(objectID);
    }

    /** Stand-in internal: the URL of the given text. */
    public static InternalURL parse(String url) {
        if (!url.startsWith(PREFIX)) {
            throw new IllegalArgumentException("No internal URL: " + url);
        }
        return new InternalURL(Long.parseLong(url.substring(PREFIX.length())));
    }

    public long getObjectID() {
        return objectID;
    }

    @Override
    public String toString() {
        return PREFIX + objectID;
    }
}
