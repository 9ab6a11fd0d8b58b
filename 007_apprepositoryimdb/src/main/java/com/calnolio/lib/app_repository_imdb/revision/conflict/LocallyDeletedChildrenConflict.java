package com.calnolio.lib.app_repository_imdb.revision.conflict;

import com.calnolio.lib.app_repository_imdb.chipbase.Chip;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents a conflict where children of the local chip have been removed locally.
 * There is no remote chip for this kind of conflict.
 */
public class LocallyDeletedChildrenConflict implements Conflict {

    private final Chip localChip;
    /**
     * A set, so adding the same child twice keeps one entry.
     */
    private final Set<UUID> keptChildren = new HashSet<>();

    public LocallyDeletedChildrenConflict(Chip localChip) {
        this.localChip = localChip;
    }

    @Override
    @NotNull
    public Chip getLocalChip() {
        return localChip;
    }

    @Override
    @NotNull
    public Map<String, Data> getRemoteChipProperties() {
        // This conflict type never has a remote chip, so check getType before calling this.
        throw new UnsupportedOperationException("No remote chip set on " + getClass().getSimpleName() + "!");
    }

    @Override
    @NotNull
    public ConflictType getType() {
        return ConflictType.LOCAL_CHILD_REMOVED;
    }

    public void addKeptChild(UUID childUUID) {
        keptChildren.add(childUUID);
    }

    public Set<UUID> getKeptChildren() {
        // Read-only view over the live set, so children added later show up in views already
        // handed out.
        return Collections.unmodifiableSet(keptChildren);
    }

}
