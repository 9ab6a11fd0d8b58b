// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.other.UUID;

/** A provider whose values a run may change; the changes stay here until committed to the provider it wraps. */
public class CommitableDataProvider extends DOMVariableDataProvider {

    private final Map<UUID, Serializable> changes = new HashMap<>();

    public CommitableDataProvider(DOMVariableDataProvider parent) {
        super(parent);
    }

    public void setValue(UUID variableID, Serializable value) {
        changes.put(variableID, value);
    }

    @Override
    public Serializable getValue(UUID variableID) {
        return changes.containsKey(variableID) ? changes.get(variableID) : super.getValue(variableID);
    }
}
