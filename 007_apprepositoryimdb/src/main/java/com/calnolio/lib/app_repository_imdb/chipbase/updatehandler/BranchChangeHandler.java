package com.calnolio.lib.app_repository_imdb.chipbase.updatehandler;

import com.calnolio.lib.app_repository_imdb.chipbase.Chip;
import com.calnolio.lib.app_repository_imdb.chipbase.ChipRoot;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBase;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBaseBranch;
import com.calnolio.lib.app_repository_imdb.revision.Revision;

import java.util.Map;

import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

/**
 * Change handler that should be used if the model element is about to be checked out into a new branch. Does not
 * support {@link #partitionRemoved(ChipRoot)} as explicitly removing a partition in a new branch makes no sense. Created
 * chips get the revision number from which they were checked out as last checked out revision, or -1 if unknown.
 *
 * @param <P> Type of partition root this handler is used with.
 */
public class BranchChangeHandler<P extends ChipRoot<?>> extends AbstractPartitionedChangeHandler<P> {

    /**
     * This is the number of the revision being created: the head plus one. A head of 7 gives 8.
     */
    private final int headRevisionNumber;
    /**
     * Maps chip IDs to the revision each chip was checked out from. Chips missing from the map get
     * -1 as their last checked-out revision.
     */
    private final Map<UUID, Integer> checkedOutRevisions;


    public BranchChangeHandler(PartitionedChipBaseBranch<?, ? extends PartitionedChipBase.PartitionedCheckoutKey, P> branch,
                               Map<UUID, Integer> checkedOutRevisions) {
        super(branch);
        this.headRevisionNumber = branch.getHeadRevisionID().getRevisionNumber().intValue() + 1;
        this.checkedOutRevisions = checkedOutRevisions;
    }

    @Override
    public void chipCreated(Chip chip) {
        super.chipCreated(chip);
        Integer checkedOutRevision = this.checkedOutRevisions.get(chip.getChipID());
        chip.setLastCheckedOutRevisionID(checkedOutRevision != null ? checkedOutRevision : -1);
        // Every chip created in the new branch is stamped as last modified by the new head
        // revision.
        chip.setLastModifyingRevisionID(headRevisionNumber);
    }

    @Override
    public Revision createRevision(VarChar revisionName, int newRevisionNumber) {
        // The check only runs when assertions are enabled. The number is fixed at construction, so
        // a head that advances afterwards fails it.
        assert newRevisionNumber == headRevisionNumber :
                "Expected new head revision (" + headRevisionNumber + ") did not match passed new revision number (" + newRevisionNumber + ")!";
        return super.createRevision(revisionName, newRevisionNumber);
    }

    @Override
    public void partitionRemoved(@NotNull P root) {
        // Unlike PushChangeHandler, which ignores removals, this always throws.
        throw new UnsupportedOperationException("Removing of partitions has no meaning in the context of a branch!");
    }

    @Override
    protected Int32 getLastModifyingRevisionID(Chip chip) {
        // Always NIL, regardless of the chip's stored value.
        return Int32.NIL;
    }

    @Override
    protected Int32 getLastCheckedOutRevisionID(Chip chip) {
        Integer checkedOutRevision = this.checkedOutRevisions.get(chip.getChipID());
        // NIL for chips that have no checked-out revision in the map.
        return checkedOutRevision != null ? translateRevisionID(checkedOutRevision) : Int32.NIL;
    }
}
