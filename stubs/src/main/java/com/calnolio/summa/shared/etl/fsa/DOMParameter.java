// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.etl.fsa;

import java.io.Serializable;

import ln.base_data.other.UUID;

/** The value a user gave a script variable. */
public class DOMParameter implements Serializable {

    private final UUID variableID;
    private Serializable value;

    public DOMParameter(UUID variableID, Serializable value) {
        this.variableID = variableID;
        this.value = value;
    }

    public UUID getVariableID() {
        return variableID;
    }

    public Serializable getValue() {
        return value;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }
}
