// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.conflicts;

import java.io.Serializable;
import java.util.Map;

import com.calnolio.common.ide.nodes.property.Property;

/** A property conflict that the user resolves. */
public final class ResolutionPoint implements Serializable {

    private final Property property;
    private PropertyConflict conflict;

    ResolutionPoint(Property property) {
        this.property = property;
    }

    public void fillValues(Map<Property, PropertyConflict> conflicts) {
        this.conflict = conflicts.get(property);
    }

    @Override
    public String toString() {
        return property + " (" + conflict + ")";
    }
}
