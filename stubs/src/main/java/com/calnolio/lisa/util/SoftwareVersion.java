// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.util;

import java.io.Serializable;

import ln.base_data.time.point.Date;

/** The version of the software that wrote a file. */
public final class SoftwareVersion implements Serializable {

    private final int majorVersion;
    private final int minorVersion;
    private final int serviceRelease;
    private final String buildID;
    private final Date buildDay;

    public SoftwareVersion(int majorVersion, int minorVersion, int serviceRelease, String buildID, Date buildDay) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.serviceRelease = serviceRelease;
        this.buildID = buildID;
        this.buildDay = buildDay;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getServiceRelease() {
        return serviceRelease;
    }

    public String getBuildID() {
        return buildID;
    }

    public Date getBuildDay() {
        return buildDay;
    }
}
