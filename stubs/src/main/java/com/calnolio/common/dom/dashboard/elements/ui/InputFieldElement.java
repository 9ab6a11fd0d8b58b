// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.dashboard.elements.ui;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

import com.calnolio.common.dom.script.elements.ScriptElement;

/** An input field of a dashboard; the system may fill it. */
public class InputFieldElement extends ScriptElement {

    public SystemVariableType getSystemVariableType() {
        return property("systemVariableType", null);
    }
    public com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration getValueSourceConfiguration() {
        return property("keyValueSourceConfiguration", null);
    }
}
