// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.model.xml;

import ln.xml.LNElement;

/** Converts model XML of older versions. */
public final class LegacyXMLUpdateHandler {

    /** Leaves the XML as it is. */
    public static final Updater NO_UPDATE = element -> element;

    private LegacyXMLUpdateHandler() {
    }

    public interface Updater {
        LNElement update(LNElement element);
    }
}
