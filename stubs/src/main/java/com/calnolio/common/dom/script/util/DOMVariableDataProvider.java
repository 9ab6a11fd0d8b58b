// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.util;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import com.calnolio.common.dom.script.elements.Script;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

import ln.base_data.other.UUID;

/**
 * The values of a script's variables for one run: a variable's value is found in this provider or
 * the one it wraps; the system variables are set by whoever starts the run.
 */
public class DOMVariableDataProvider {

    private final DOMVariableDataProvider parent;
    private final Script script;
    private final Map<SystemVariableType, Object> systemVariables = new EnumMap<>(SystemVariableType.class);

    protected DOMVariableDataProvider(Script script) {
        this.script = script;
        this.parent = null;
    }

    protected DOMVariableDataProvider(DOMVariableDataProvider parent) {
        this.script = parent.getUIRootNode();
        this.parent = parent;
    }

    /** The script the variables belong to. */
    public Script getUIRootNode() {
        return script;
    }

    public void initSystemVariableValue(SystemVariableType type, Object value) {
        if (parent != null) {
            parent.initSystemVariableValue(type, value);
        } else {
            systemVariables.put(type, value);
        }
    }

    public Object getSystemVariableValue(SystemVariableType type) {
        return parent != null ? parent.getSystemVariableValue(type) : systemVariables.get(type);
    }

    /** The value of the variable (by its element id); null where none is given. */
    public Serializable getValue(UUID variableID) {
        return parent == null ? null : parent.getValue(variableID);
    }

    public void dispose() {
        if (parent != null) {
            parent.dispose();
        }
    }
}
