package com.calnolio.lib.app_repository_imdb.chipbase.updatehandler;

import com.calnolio.lib.app_repository_imdb.chipbase.Chip;
import com.calnolio.lib.app_repository_imdb.chipbase.ChipRoot;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBase;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBaseBranch;
import com.calnolio.lib.app_repository_imdb.revision.Revision;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.text.VarChar;

/**
 * Change handler that should be used if the model element is about to be saved to the database. Chips last modifying
 * revision numbers are updated to the next free revision number. When a revision is created, the new revisions number
 * must match the current head revision number + 1. All changes are mapped to the partition in which they have occurred.
 *
 * @param <P> Type of partition root this handler is used with.
 */
public class SaveChangeHandler<P extends ChipRoot<?>> extends AbstractPartitionedChangeHandler<P> {

    /**
     * Head plus one, fixed at construction. A head of 12 gives 13, so every chip touched during
     * one save gets the same number.
     */
    private final int headRevisionNumber;


    public SaveChangeHandler(PartitionedChipBaseBranch<?, ? extends PartitionedChipBase.PartitionedCheckoutKey, P> branch) {
        super(branch);
        this.headRevisionNumber = branch.getHeadRevisionID().getRevisionNumber().intValue() + 1;
    }

    @Override
    public void childrenChanged(Chip chip, List<UUID> oldChildrenIDs) {
        super.childrenChanged(chip, oldChildrenIDs);
        // A change to the children list counts as a modification, just like a content change.
        updateLastModifyingRevision(chip);
    }

    @Override
    public void contentChanged(Chip chip, Map<String, Data> oldContent) {
        super.contentChanged(chip, oldContent);
        updateLastModifyingRevision(chip);
    }

    @Override
    public void chipCreated(Chip chip) {
        super.chipCreated(chip);
        // Newly created chips are stamped with the new revision as well.
        updateLastModifyingRevision(chip);
    }

    @Override
    public Revision createRevision(VarChar revisionName, int newRevisionNumber) {
        // Only checked when assertions are enabled. If the head advanced after this handler was
        // built, the numbers differ.
        assert newRevisionNumber == this.headRevisionNumber :
                "Expected new head revision (" + this.headRevisionNumber + ") did not match passed new revision number (" + newRevisionNumber + ")!";
        return super.createRevision(revisionName, newRevisionNumber);
    }

    @Override
    protected Int32 getLastModifyingRevisionID(Chip chip) {
        // Revision IDs come from the values stored on the chip, translated through the base class.
        return translateRevisionID(chip.getLastModifyingRevisionID());
    }

    @Override
    protected Int32 getLastCheckedOutRevisionID(Chip chip) {
        return translateRevisionID(chip.getLastCheckedOutRevisionID());
    }

    private void updateLastModifyingRevision(Chip chip) {
        chip.setLastModifyingRevisionID(this.headRevisionNumber);
    }
}
