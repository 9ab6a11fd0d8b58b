// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.shared.misc;

import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;

import ln.base_data.Data;

/** The object with the OID, shown in the section with the key. */
public class ObjectIDNavigationPoint extends NavigationPoint {

    private final Data name;

    public ObjectIDNavigationPoint(String sectionKey, Data name, long objectID) {
        super(objectID);
        this.name = name;
    }

    public Data getName() {
        return name;
    }
}
