// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.navigation;

/** A place to navigate to: the object with this OID. */
public class NavigationPoint {

    private final long objectID;

    public NavigationPoint(long objectID) {
        this.objectID = objectID;
    }

    public long getObjectID() {
        return objectID;
    }
}
