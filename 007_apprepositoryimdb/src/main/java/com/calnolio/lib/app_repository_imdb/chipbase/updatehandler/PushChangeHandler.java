package com.calnolio.lib.app_repository_imdb.chipbase.updatehandler;

import com.calnolio.lib.app_repository_imdb.chipbase.ChipRoot;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBase;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBaseBranch;

import org.jetbrains.annotations.NotNull;

/**
 * Change handler that should be used if the model element is about be pushed to the code repository. Behaves like
 * {@link SaveChangeHandler} but does not support {@link #partitionRemoved(ChipRoot)} as explicitly removing a partition
 * in the branch does not make sense.
 *
 * @param <P> Type of partition root this handler is used with.
 */
public class PushChangeHandler<P extends ChipRoot<?>> extends SaveChangeHandler<P> {

    public PushChangeHandler(PartitionedChipBaseBranch<?, ? extends PartitionedChipBase.PartitionedCheckoutKey, P> branch) {
        super(branch);
    }

    /**
     * Unlike BranchChangeHandler, removal is silently ignored. No chips are removed and the branch
     * is not marked changed.
     */
    @Override
    public void partitionRemoved(@NotNull P root) {
        /* Intentionally ignored */
    }
}
