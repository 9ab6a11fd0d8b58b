// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.conflicts;

import java.io.Serializable;

import ln.base_data.Data;
import ln.base_data.other.UUID;

/** A property of a chip that differs between the local and the remote state. */
public final class PropertyConflict implements Serializable {

    private final UUID chipID;
    private final Data localValue;
    private final Data remoteValue;

    public PropertyConflict(UUID chipID, Data localValue, Data remoteValue) {
        this.chipID = chipID;
        this.localValue = localValue;
        this.remoteValue = remoteValue;
    }

    @Override
    public String toString() {
        return chipID + ": " + localValue + " <> " + remoteValue;
    }
}
