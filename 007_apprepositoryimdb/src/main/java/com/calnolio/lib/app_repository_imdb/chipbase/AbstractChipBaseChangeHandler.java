/*
 * Gathers the Change objects of one commit and the IDs of the chips it handled, through callbacks
 * a subclass later turns into a revision via createRevision. The subclass also supplies each
 * chip's revision numbers. Each callback diffs against the chip's current properties, dependencies
 * or children, so it reflects the state the chip has when the callback runs.
 */
package com.calnolio.lib.app_repository_imdb.chipbase;

import com.calnolio.lib.app_repository_imdb.revision.change.Change;
import com.calnolio.lib.app_repository_imdb.revision.change.ChildrenChange;
import com.calnolio.lib.app_repository_imdb.revision.change.CreateChange;
import com.calnolio.lib.app_repository_imdb.revision.change.DependencyChange;
import com.calnolio.lib.app_repository_imdb.revision.change.IncrementalContentChange;
import com.calnolio.lib.app_repository_imdb.revision.change.RemoveChange;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;

/**
 * Collects the changes of one commit and the IDs of the chips it touched. Both are hash sets, so
 * equal entries collapse. Only the first children change of a chip is kept: it holds the children
 * the chip had before the commit.
 */
public abstract class AbstractChipBaseChangeHandler implements ChipBaseChangeHandler {

    /**
     * Returned by getChangedChipIDs. Dependency and removal callbacks do not add to it.
     */
    private final Set<UUID> handledChipIDs = new HashSet<>();
    private final Set<Change> changes = new HashSet<>();
    /**
     * Remembers which chips already have a children change, so only the first one is recorded.
     */
    private final Set<UUID> childrenChangedChipIDs = new HashSet<>();

    @Override
    public void childrenChanged(Chip chip, List<UUID> addedChildren) {
        // add returns false for a repeat, so later calls skip the change but still mark the chip
        // as handled.
        if (childrenChangedChipIDs.add(chip.getChipID())) {
            addChange(ChildrenChange.valueOf(chip.getChipID(), getLastModifyingRevisionID(chip), addedChildren));
        }
        chipHandled(chip);
    }

    @Override
    public void dependenciesChanged(Chip chip, Set<UUID> newDependencies) {
        // Removed = old minus new, and then the caller's set is reduced in place to new minus old:
        // old {a,b} and new {b,c} give removed {a} and added {c}.
        Set<UUID> removedDependencies = new HashSet<>(chip.getDependencyIDs());
        removedDependencies.removeAll(newDependencies);
        newDependencies.removeAll(chip.getDependencyIDs());
        addChange(DependencyChange.valueOf(chip.getChipID(), getLastModifyingRevisionID(chip), removedDependencies, newDependencies));
    }

    @Override
    public void contentChanged(Chip chip, Map<String, Data> properties) {
        Map<String, Data> editedProperties = new HashMap<>();
        Map<String, Data> addedProperties = new HashMap<>();

        Map<String, Data> oldProperties = chip.getProperties();
        for (Map.Entry<String, Data> property : properties.entrySet()) {
            // Unchanged values are skipped; a null new value makes the equals call throw.
            if (!property.getValue().equals(oldProperties.get(property.getKey()))) {
                if (oldProperties.containsKey(property.getKey())) {
                    editedProperties.put(property.getKey(), property.getValue());
                } else {
                    addedProperties.put(property.getKey(), property.getValue());
                }
            }
        }

        // Removes the keys that are still present, which leaves only the deleted ones. This edits
        // the map returned by getProperties in place. For example, old {x,y} and new {y changed,
        // z} give edited {y}, added {z} and removed {x}.
        oldProperties.keySet().removeAll(properties.keySet());

        addChange(IncrementalContentChange.valueOf(chip.getChipID(), getLastModifyingRevisionID(chip),
                                                   editedProperties, addedProperties, oldProperties.keySet()));
        chipHandled(chip);
    }

    @Override
    public void chipRemoved(Chip chip, Map<String, Data> oldProperties) {
        // Stores the children and the old properties so the removal can be undone; the chip is not
        // marked as handled.
        addChange(RemoveChange.valueOf(chip.getChipID(), getLastModifyingRevisionID(chip), chip.getChildrenIDs(), oldProperties));
    }

    @Override
    public void chipCreated(Chip chip) {
        addChange(CreateChange.valueOf(chip.getChipID()));
        chipHandled(chip);
    }

    @Override
    public void chipHandled(Chip chip) {
        handledChipIDs.add(chip.getChipID());
    }

    @Override
    public Set<UUID> getChangedChipIDs() {
        // Returns the live set, unlike the read-only view from getHandledChips.
        return handledChipIDs;
    }

    public boolean hasChanges() {
        return !changes.isEmpty();
    }

    protected Set<UUID> getHandledChips() {
        return Collections.unmodifiableSet(handledChipIDs);
    }

    protected Set<Change> getChanges() {
        return Collections.unmodifiableSet(changes);
    }

    protected void addChange(Change change) {
        changes.add(change);
    }

    protected abstract Int32 getLastModifyingRevisionID(Chip chip);

    protected abstract Int32 getLastCheckedOutRevisionID(Chip chip);

    /**
     * Any negative value becomes NIL, for example the -1 a branch reports as its last checked-out
     * revision.
     */
    protected static Int32 translateRevisionID(int intRevID) {
        return (intRevID < 0) ? Int32.NIL : Int32.valueOf(intRevID);
    }
}
