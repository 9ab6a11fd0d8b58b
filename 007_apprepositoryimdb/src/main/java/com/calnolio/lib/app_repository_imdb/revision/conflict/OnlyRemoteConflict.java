package com.calnolio.lib.app_repository_imdb.revision.conflict;

import com.calnolio.lib.app_repository_imdb.chipbase.Chip;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents a conflict when a chip is only present in the remote warehouse.
 */
public class OnlyRemoteConflict implements Conflict {

    private final Map<String, Data> remoteChipProperties;
    private final UUID parentUUID;
    /**
     * False means the remote revision deleted the chip.
     */
    private final boolean remoteAddOrChange;

    public OnlyRemoteConflict(Map<String, Data> remoteChipProperties, UUID parentUUID, boolean remoteAddOrChange) {
        this.remoteChipProperties = remoteChipProperties;
        this.parentUUID = parentUUID;
        this.remoteAddOrChange = remoteAddOrChange;
    }

    @Override
    public UUID getChipID() {
        // Must override the default, which would call getLocalChip and throw. Returns null if
        // "elementID" is absent and throws a ClassCastException if the value is not a UUID.
        return (UUID) remoteChipProperties.get("elementID");
    }

    @Override
    @NotNull
    public Chip getLocalChip() {
        throw new UnsupportedOperationException("No local chip for " + ConflictType.ONLY_REMOTE + " conflicts.");
    }

    @Override
    @NotNull
    public Map<String, Data> getRemoteChipProperties() {
        return remoteChipProperties;
    }

    @Override
    @NotNull
    public ConflictType getType() {
        return ConflictType.ONLY_REMOTE;
    }

    /**
     * The parent under which the remote chip sits, as given by the caller.
     */
    public UUID getParentUUID() {
        return parentUUID;
    }

    /**
     * This methods returns whether the remote change was an added or changed element, as opposed
     * to a deletion.
     * @return True if the remote chip was added or changed, false if it was deleted.
     */
    public boolean wasRemoteAddOrChange() {
        return remoteAddOrChange;
    }

    @Override
    public String toString() {
        // Uses the raw map values, so missing keys print as "null" instead of throwing as the
        // local-chip variants do.
        return "Conflict[" + this.getType() + "]: " + remoteChipProperties.get(
                "elementID") + "(" + remoteChipProperties.get("name") + ")";
    }

}
