// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide;

import java.io.Serializable;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

/** A chip (model element) of a repository as a client sees it. */
public class ChipContainer implements Serializable {

    private final UUID chipID;
    private final Name chipName;

    public ChipContainer(UUID chipID, Name chipName) {
        this.chipID = chipID;
        this.chipName = chipName;
    }

    public UUID getChipID() {
        return chipID;
    }

    public Name getChipName() {
        return chipName;
    }
}
