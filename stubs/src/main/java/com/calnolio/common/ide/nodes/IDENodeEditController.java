// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes;

import java.util.Set;

import com.calnolio.common.ide.nodes.property.Property;

/** The properties a user edits in the stand-in's model: the name and a class's source. */
public final class IDENodeEditController {

    private static final Set<String> EDITABLE = Set.of("name", "sourceCode");

    private IDENodeEditController() {
    }

    /** Null for a property that no editor knows. */
    public static Property getProperty(Property property) {
        return EDITABLE.contains(property.getKey()) ? property : null;
    }
}
