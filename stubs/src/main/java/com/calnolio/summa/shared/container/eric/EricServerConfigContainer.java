// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.container.eric;

import java.io.Serializable;

/** Where a report unit's XBRL document is validated and sent: the ERiC version and the service host. */
public class EricServerConfigContainer implements Serializable {

    private final String ericVersion;
    private final String ericHost;
    private final boolean localEricServiceEnabled;

    public EricServerConfigContainer(String ericVersion, String ericHost, boolean localEricServiceEnabled) {
        this.ericVersion = ericVersion;
        this.ericHost = ericHost;
        this.localEricServiceEnabled = localEricServiceEnabled;
    }

    public String getEricVersion() {
        return ericVersion;
    }

    public String getEricHost() {
        return ericHost;
    }

    public boolean isLocalEricServiceEnabled() {
        return localEricServiceEnabled;
    }
}
