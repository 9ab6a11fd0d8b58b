/*
 * Collects chip changes during an update and groups them by the partition in which they occurred,
 * then hands that grouping to a new PartitionedRevision. Callers bracket work on one partition
 * with startPartitionHandling and finishPartitionHandling. While a partition is open,
 * currentPartitionID decides where each handled chip and each added change is filed. Chips and
 * changes whose ID equals the branch ID are filed under the branch even when no partition is open.
 * Finishing a partition runs handlePartition, which reports as removed every chip of the partition
 * that was never marked as handled. Subclasses decide how revision numbers on chips are set.
 */
package com.calnolio.lib.app_repository_imdb.chipbase.updatehandler;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.lib.app_repository_imdb.chipbase.AbstractChipBaseChangeHandler;
import com.calnolio.lib.app_repository_imdb.chipbase.Chip;
import com.calnolio.lib.app_repository_imdb.chipbase.ChipRoot;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBase;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBaseBranch;
import com.calnolio.lib.app_repository_imdb.revision.PartitionedRevision;
import com.calnolio.lib.app_repository_imdb.revision.Revision;
import com.calnolio.lib.app_repository_imdb.revision.change.Change;
import com.calnolio.lib.app_repository_imdb.revision.change.RemoveChange;
import com.calnolio.user.database.model.UserModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.UTC;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * Handler and collector for updates to a partition and the contained chips. Maps changes to chip contents to the
 * respective partition in which a change occurred.
 *
 * @param <P> Type of partition root this handler is used with.
 */
public abstract class AbstractPartitionedChangeHandler<P extends ChipRoot<?>> extends AbstractChipBaseChangeHandler
        implements PartitionedChangeHandler<P> {

    /**
     * Branch whose partitions are handled.
     */
    protected final PartitionedChipBaseBranch<?, ?, P> branch;

    /**
     * IDs of partition roots that have been changed and not reverted.
     */
    private final Set<UUID> changedPartitionIDs;

    /**
     * Map of changes that have been handled for their respective partition.
     */
    private final Map<UUID, Set<Change>> changesByPartition;

    /**
     * Map of IDs of handled chips by ID of partition root in which the chips reside.
     */
    private final Map<UUID, Set<UUID>> chipIDsByPartition;

    /**
     * ID of the partition currently being handled.
     */
    private UUID currentPartitionID;


    /**
     * currentPartitionID starts as UUID.NIL, meaning no partition is open, so chip and change
     * routing throws until startPartitionHandling is called.
     */
    protected AbstractPartitionedChangeHandler(PartitionedChipBaseBranch<?, ? extends PartitionedChipBase.PartitionedCheckoutKey, P> branch) {
        this.branch = branch;
        this.changedPartitionIDs = new HashSet<>();
        this.changesByPartition = new HashMap<>();
        this.chipIDsByPartition = new HashMap<>();

        this.currentPartitionID = UUID.NIL;
    }


    /**
     * Get a set of IDs of partition roots that have been changed and not reverted.
     *
     * @return Set of IDs of partition roots that have been changed and not reverted.
     */
    @Override
    public Set<UUID> getChangedPartitions() {
        // Returns the live set rather than a copy, so later additions are visible to the caller.
        return this.changedPartitionIDs;
    }

    @Override
    public void chipHandled(Chip chip) {
        // The base handler records the chip first; the partition lookup then throws if no
        // partition is open, unless the chip is the branch itself.
        super.chipHandled(chip);
        this.chipIDsByPartition
                .computeIfAbsent(getPartitionIDForChip(chip), i -> new HashSet<>())
                .add(chip.getChipID());
    }

    @Override
    public Revision createRevision(final VarChar revisionName, int newRevisionNumber) {
        // The revision receives changesByPartition itself, so partitions registered via
        // addChangedPartition appear with an empty change set. The revision ID pairs the branch
        // chip ID with newRevisionNumber, and the time and user are taken at call time.
        return new PartitionedRevision(
                new RevisionContainer(
                        new RevisionID(this.branch.getChipID(), Int32.valueOf(newRevisionNumber)),
                        revisionName,
                        UTC.now(),
                        UserModel.currentUser().getName()
                ),
                this.branch.getChipID(),
                this.changesByPartition
        );
    }

    @Override
    public void partitionAdded(@NotNull P root) {
        addChangedPartition(this.branch.getChipID());
        childrenChanged(this.branch, this.branch.getChildrenIDs());  // Notify added  child
        // handlePartition runs here without startPartitionHandling, so currentPartitionID keeps
        // its previous value during the sweep.
        handlePartition(root);
    }

    @Override
    public void partitionRemoved(@NotNull P root) {
        addChangedPartition(this.branch.getChipID());
        childrenChanged(this.branch, this.branch.getChildrenIDs());  // Notify removed child

        // Opening the partition before the sweep and the removal means changes raised by both are
        // routed. finishPartitionHandling then closes the partition.
        startPartitionHandling(root.getChipID());
        handlePartition(root);
        this.branch.removeHeadPartition(root.getChipID(), this);
        finishPartitionHandling(root.getChipID());
    }

    @Override
    public void finishPartitionHandling(UUID partitionID) {
        ChipRoot<?> partition = this.branch.getPartition(partitionID);
        // The assertion requires that the finished partition is the open one and is still in the
        // branch; it is checked only when assertions are enabled.
        assert partitionID.equals(this.currentPartitionID) && partition != null;
        handlePartition((P) partition);
        // Resetting to NIL lets the next startPartitionHandling succeed.
        this.currentPartitionID = UUID.NIL;
    }

    @Override
    public void startPartitionHandling(@NotNull UUID partitionID) {
        // Only one partition may be open at a time, so a nested start throws.
        if (!this.currentPartitionID.isNIL()) {
            throw new IllegalStateException("Started handling partition " + partitionID.stringValue() + " while " +
                    "partition " + this.currentPartitionID.stringValue() + " ist still being handled!");
        }
        this.currentPartitionID = partitionID;
    }

    @Override
    protected void addChange(Change change) {
        super.addChange(change);
        // A HashSet keeps equal changes only once per partition.
        this.changesByPartition
                .computeIfAbsent(getPartitionIDForChange(change), i -> new HashSet<>())
                .add(change);
    }

    protected void addChangedPartition(UUID chipID) {
        this.changedPartitionIDs.add(chipID);
        // Creates an empty entry so the partition becomes a key in the revision's map even without
        // changes.
        this.changesByPartition.computeIfAbsent(chipID, i -> new HashSet<>());
    }

    protected UUID getPartitionIDForChange(Change change) {
        // Example: with partition A open, a content change on chip X is filed under A, while a
        // RemoveChange for X goes to the branch ID.
        if (getBranch().getBranchID().equals(change.getChangedElementID())) {
            return getBranch().getBranchID();
        } else if (this.currentPartitionID.isNIL()) {
            throw new IllegalStateException("Tried to add change " + change.getClass().getName() + ", but partition handling was not started!");
        } else if (change instanceof RemoveChange) {
            return this.branch.getBranchID();
        } else {
            return this.currentPartitionID;
        }
    }

    protected final PartitionedChipBaseBranch<?, ? extends PartitionedChipBase.PartitionedCheckoutKey, ? extends P> getBranch() {
        return this.branch;
    }

    protected void handlePartition(P root) {
        // The set returned by getChipIDs is reduced in place. For example, a root with chips {a,
        // b, c} and handled chips {a, c} reports and deregisters b.
        Set<UUID> removedChipIDs = root.getChipIDs();
        removedChipIDs.removeAll(getHandledChips());  // Chips that were not handled have been removed
        for (UUID id : removedChipIDs) {
            Chip chip = root.findChip(id);
            // Every ID from getChipIDs must resolve through findChip; otherwise this throws.
            if (chip == null) {
                throw new IllegalStateException("Partition " + root + " does not contain chip with ID " +
                        id.format(BaseLocaleManager.getDataFormatContext()).stringValue()
                );
            }
            // chipRemoved runs before deregisterChip, so the chip is still registered while it is
            // reported.
            chipRemoved(chip, chip.getProperties());
            root.deregisterChip(id);
        }
        // An entry that exists but is empty does not mark the partition as changed.
        if (!this.changesByPartition.getOrDefault(root.getChipID(), Collections.emptySet()).isEmpty()) {  // Do not add if not changed!
            addChangedPartition(root.getChipID());
        }
    }

    private UUID getPartitionIDForChip(Chip chip) {
        // Follows the same routing as getPartitionIDForChange, minus the RemoveChange case.
        if (getBranch().getBranchID().equals(chip.getChipID())) {
            return getBranch().getBranchID();
        } else if (this.currentPartitionID.isNIL()) {
            throw new IllegalStateException("Tried to handle chip " + chip.getChipID().stringValue() + ", but partition handling was not started!");
        } else {
            return this.currentPartitionID;
        }
    }
}
