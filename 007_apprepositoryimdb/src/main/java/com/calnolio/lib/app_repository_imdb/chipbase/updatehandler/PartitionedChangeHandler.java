package com.calnolio.lib.app_repository_imdb.chipbase.updatehandler;

import com.calnolio.lib.app_repository_imdb.chipbase.ChipBaseChangeHandler;
import com.calnolio.lib.app_repository_imdb.chipbase.ChipRoot;

import java.util.Set;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * This interface can be used for change handlers that are used for changes to an application's model elements. The
 * change handler must be notified if a partition is added or removed.
 *
 * @param <P> Type of partition root this handler is used with.
 */
public interface PartitionedChangeHandler<P extends ChipRoot<?>> extends ChipBaseChangeHandler {

    /**
     * Get a set of IDs of partition roots that have been changed and not reverted.
     *
     * @return Set of IDs of partition roots that have been changed and not reverted.
     */
    Set<UUID> getChangedPartitions();

    /**
     * Notifies the change handler that a new partition has been added.
     *
     * @param root Root of the added partition.
     */
    void partitionAdded(@NotNull P root);

    /**
     * Notifies the change handler that a partition has been removed.
     *
     * @param root Root of the removed partition.
     */
    void partitionRemoved(@NotNull P root);

    /**
     * Must receive the ID passed to the preceding startPartitionHandling call. Afterwards a new
     * partition may be started.
     */
    void finishPartitionHandling(UUID partitionID);

    /**
     * Chips and changes recorded after this call belong to the given partition. Starting a second
     * one before finishing throws.
     */
    void startPartitionHandling(UUID partitionID);
}
