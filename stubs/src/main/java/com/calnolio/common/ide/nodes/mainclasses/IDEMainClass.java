// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes.mainclasses;

import java.io.Serializable;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.uri.URI;

/** An element a program can start with: a Java class of the model; its program id is its "programID" property, else NIL. */
public class IDEMainClass implements Serializable {

    private final UUID uuid;
    private final Name name;
    private final URI programID;

    public IDEMainClass(UUID uuid, Name name, URI programID) {
        this.uuid = uuid;
        this.name = name;
        this.programID = programID;
    }

    public UUID getUUID() {
        return uuid;
    }

    public URI getProgramID() {
        return programID;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
