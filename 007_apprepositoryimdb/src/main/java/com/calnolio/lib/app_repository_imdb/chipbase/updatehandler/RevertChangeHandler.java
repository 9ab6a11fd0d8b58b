/*
 * Stamps each chip that is created, or whose content or children change, with a fixed revert
 * revision number as its last modifying revision. Revision IDs passed back to the base handler are
 * the chip's stored numbers run through translateRevisionID.
 */
package com.calnolio.lib.app_repository_imdb.chipbase.updatehandler;

import com.calnolio.lib.app_repository_imdb.chipbase.Chip;
import com.calnolio.lib.app_repository_imdb.chipbase.ChipRoot;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBase;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBaseBranch;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;

/**
 * Change handler that should be used if the revision number of a chip shall be set to the revert revision.
 *
 */
public class RevertChangeHandler<P extends ChipRoot<?>> extends AbstractPartitionedChangeHandler<P> {

    private final int revertRevisionNumber;


    /**
     * The revert revision is read into an int once, so every stamp made by this handler uses the
     * same number.
     */
    public RevertChangeHandler(PartitionedChipBaseBranch<?, ? extends PartitionedChipBase.PartitionedCheckoutKey, P> branch, final Int32 revertRevision) {
        super(branch);
        this.revertRevisionNumber = revertRevision.intValue();
    }

    @Override
    public void childrenChanged(Chip chip, List<UUID> oldChildrenIDs) {
        // The base handler records the change first; the stamp is applied afterwards.
        super.childrenChanged(chip, oldChildrenIDs);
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
        updateLastModifyingRevision(chip);
    }

    @Override
    protected Int32 getLastModifyingRevisionID(Chip chip) {
        // Reports the number already stored on the chip, which after a change is the revert
        // revision.
        return translateRevisionID(chip.getLastModifyingRevisionID());
    }

    @Override
    protected Int32 getLastCheckedOutRevisionID(Chip chip) {
        return translateRevisionID(chip.getLastCheckedOutRevisionID());
    }

    private void updateLastModifyingRevision(Chip chip) {
        chip.setLastModifyingRevisionID(this.revertRevisionNumber);
    }
}
