/*
 * Models a conflict where a chip exists both locally and in the incoming remote revision. It pairs
 * the local chip with the remote property map and a flag telling whether the local side was
 * edited. It always reports REVISION. Unlike the one-sided conflicts, both getLocalChip and
 * getRemoteChipProperties return values here, so callers can compare the two states.
 */
package com.calnolio.lib.app_repository_imdb.revision.conflict;

import com.calnolio.lib.app_repository_imdb.chipbase.Chip;

import java.util.Map;

import ln.base_data.Data;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents a potential conflict between a local chip and its remote state.
 * {@link #isLocalEdit()} tells whether it represents a local edit that needs to undergo
 * conflict checking.
 */
public class RevisionConflict implements Conflict {

    @NotNull
    private final Chip localChip;
    @NotNull
    private final Map<String, Data> remoteChipProperties;
    /**
     * True when the local chip carries an edit that must go through conflict checking against the
     * remote state.
     */
    private final boolean localEdit;

    public RevisionConflict(@NotNull Chip localChip, @NotNull Map<String, Data> remoteChipProperties, boolean localEdit) {
        this.localChip = localChip;
        this.remoteChipProperties = remoteChipProperties;
        this.localEdit = localEdit;
    }

    @Override
    public Chip getLocalChip() {
        return localChip;
    }

    @Override
    public Map<String, Data> getRemoteChipProperties() {
        return remoteChipProperties;
    }

    public boolean isLocalEdit() {
        return localEdit;
    }

    @Override
    @NotNull
    public ConflictType getType() {
        return ConflictType.REVISION;
    }

    @Override
    public String toString() {
        Data name = (Data) localChip.getProperties().get("name");
        return "Conflict[" + this.getType() + "]: " + localChip.getChipID().stringValue() +
                "(" + name.format(BaseLocaleManager.getDataFormatContext()).stringValue() + ")";
    }

}
