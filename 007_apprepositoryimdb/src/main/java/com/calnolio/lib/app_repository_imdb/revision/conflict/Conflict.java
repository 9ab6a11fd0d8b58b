package com.calnolio.lib.app_repository_imdb.revision.conflict;

import com.calnolio.lib.app_repository_imdb.chipbase.Chip;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents a conflict between a local and a remote element.
 * The possible types are:
 *  - REVISION means that both, the local and the remote element changed
 *  - ONLY_LOCAL means an element is only present locally
 *  - ONLY_REMOTE means an element is only present on the remote revision
 *  - LOCAL_CHILD_REMOVED means children of the local element were removed locally
 */
public interface Conflict {

    /**
     * Retrieve the type of this conflict (i.e. REVISION, ONLY_LOCAL, ONLY_REMOTE, LOCAL_CHILD_REMOVED).
     *
     * @return The type of the conflict.
     */
    @NotNull
    ConflictType getType();

    /**
     * Takes the ID from the local chip, so any conflict type without a local chip must override
     * this, because getLocalChip throws there.
     */
    default UUID getChipID() {
        return getLocalChip().getChipID();
    }

    /**
     * @return The chip that resides in the local warehouse.
     */
    @NotNull
    Chip getLocalChip();

    /**
     * @return The chips's state in the incoming revision of the remote warehouse.
     */
    @NotNull
    Map<String, Data> getRemoteChipProperties();

    /**
     * The possible types of a conflict as described above.
     */
    enum ConflictType {
        /**
         * Each value matches exactly one implementing class, and callers can use it to know which
         * getters will throw.
         */
        REVISION,
        ONLY_LOCAL,
        ONLY_REMOTE,
        LOCAL_CHILD_REMOVED
    }

}
