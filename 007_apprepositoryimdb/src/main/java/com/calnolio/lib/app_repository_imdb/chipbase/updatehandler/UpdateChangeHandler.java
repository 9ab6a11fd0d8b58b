package com.calnolio.lib.app_repository_imdb.chipbase.updatehandler;

import com.calnolio.common.ide.conflicts.ResolutionPoint;
import com.calnolio.lib.app_repository_imdb.chipbase.Chip;
import com.calnolio.lib.app_repository_imdb.chipbase.ChipRoot;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBase;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBaseBranch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.other.UUID;

/**
 * Change handler that should be used if the model element is being updated from the code repository. Last checked out
 * revision numbers are updated for handled chips. Additionally this handler collects unresolved conflicts per chip.
 *
 * @param <P> Type of partition root this handler is used with.
 */
public class UpdateChangeHandler<P extends ChipRoot<?>> extends SaveChangeHandler<P> {

    /**
     * Chips missing from this map keep their previous last checked-out revision.
     */
    private final Map<UUID, Integer> checkedOutRevisionIDs;
    /**
     * Keyed by chip ID. A second call for the same chip replaces its earlier conflicts.
     */
    private final Map<UUID, Collection<ResolutionPoint>> unresolvedConflicts;


    public UpdateChangeHandler(PartitionedChipBaseBranch<?, ? extends PartitionedChipBase.PartitionedCheckoutKey, P> branch,
                               Map<UUID, Integer> checkedOutRevisionIDs) {
        super(branch);
        this.unresolvedConflicts = new HashMap<>();
        this.checkedOutRevisionIDs = checkedOutRevisionIDs;
    }

    @Override
    public void chipHandled(Chip chip) {
        super.chipHandled(chip);
        // This also runs for chips registered through addUnresolvedConflicts, which calls
        // chipHandled.
        updateLastCheckedOutRevision(chip);
    }

    public void addUnresolvedConflicts(Chip chip, Collection<ResolutionPoint> conflicts) {
        // Empty conflict collections are rejected only when assertions are enabled.
        assert !conflicts.isEmpty();
        // The conflicts are copied, so later changes to the caller's collection do not affect the
        // stored list.
        this.unresolvedConflicts.put(chip.getChipID(), new ArrayList<>(conflicts));
        chipHandled(chip);
    }

    public boolean hasUnresolvedConflicts() {
        return !this.unresolvedConflicts.isEmpty();
    }

    public Map<UUID, Collection<ResolutionPoint>> getUnresolvedConflicts() {
        // The live map is returned, so callers see conflicts added later.
        return this.unresolvedConflicts;
    }

    @Override
    protected void handlePartition(P root) {
        // Unlike the base implementation, chips that were not handled are not removed here
        addChangedPartition(root.getChipID());
    }

    private void updateLastCheckedOutRevision(Chip chip) {
        Integer checkedOutRevision = this.checkedOutRevisionIDs.get(chip.getChipID());
        if (checkedOutRevision != null) {
            chip.setLastCheckedOutRevisionID(checkedOutRevision);
        }
    }
}
