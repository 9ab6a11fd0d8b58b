// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements.properties;

import java.io.Serializable;

import ln.base_data.other.UUID;

/** A reference to the script element that holds a value. */
public class Variable implements Serializable {

    private final UUID uuid;

    public Variable(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
