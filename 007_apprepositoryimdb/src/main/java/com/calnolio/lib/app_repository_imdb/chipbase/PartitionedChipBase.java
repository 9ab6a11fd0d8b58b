/*
 * Adds partition lookup to a chip base. For a revision ID, the list of partition IDs comes from a
 * transient cache created on first use; on a miss, the owning branch computes the list for that
 * revision number. getPartitionByChipID walks that list in order and returns the first partition
 * holding the chip. Checkout handlers come from getOrCreateRevisionCache by checkout key. Both
 * caches are read against the current transaction's revision.
 */
package com.calnolio.lib.app_repository_imdb.chipbase;

import com.calnolio.common.ide.RevisionID;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.PartitionedChangeHandler;
import com.calnolio.lib.app_repository_imdb.revision.CheckoutHandler;
import com.calnolio.lib.app_repository_imdb.revision.RevisionCheckoutKey;
import com.calnolio.sarah.server.memory.TransientCacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import ln.base_data.other.UUID;
import ln.imdb.Revision;
import ln.imdb.caching.CacheKey;
import ln.imdb.caching.CachePartDimension;
import ln.imdb.caching.CachePartIdentifier;
import ln.imdb.caching.TransientCache;
import ln.imdb.caching.VariableEntrySizeComputable;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for chip bases whose branches are split into partitions.
 *
 * @param <T> type handled by the checkout handlers
 * @param <K> CheckoutKey type
 * @param <P> partition type
 * @param <B> Branch type
 */
public abstract class PartitionedChipBase<T, K extends PartitionedChipBase.PartitionedCheckoutKey, P extends ChipRoot<?>, B extends PartitionedChipBaseBranch<T, K, P>>
    extends AbstractChipBase<T, K, PartitionedChangeHandler<P>, B> implements DefaultObjectGraphMember {

    /**
     * Not persisted; it is created on first use by getPartitionCache.
     */
    private transient TransientCache<PartitionRevisionKey, List<UUID>> partitionCache;

    protected PartitionedChipBase(final B mainBranch) {
        super(mainBranch);
    }
    protected PartitionedChipBase(final LNElement element, final Function<LNElement, B> branchCreator) {
        super(element, branchCreator);
    }

    public PartitionedChipBase(final LogConstructorElement element) {
        super(element);
    }

    public PartitionedChipBase(final InstanceConstructorElement element) {
        super(element);
    }

    @Nullable
    public final P getPartitionByChipID(final RevisionID revisionID, final UUID chipID) {
        final List<UUID> partitions = getPartitions(revisionID);
        for (final UUID uuid: partitions) {
            final P part = getBranch(revisionID.getBranchID()).getPartition(uuid);
            if (part != null && part.containsChip(chipID)) {
                return part;
            }
        }
        return null;
    }

    public final List<UUID> getPartitions(RevisionID revisionID) {
        // Each call builds a new key, but keys compare by revision ID, so repeated calls for one
        // revision hit the same entry.
        return getPartitionCache().getValue(new PartitionRevisionKey(revisionID), Transaction.current().getRevision());
    }

    @Nullable
    protected CheckoutHandler<T> getCheckoutHandler(final K checkoutKey) {
        return getOrCreateRevisionCache().getValue(checkoutKey, Transaction.current().getRevision());
    }

    /**
     * Synchronized so that concurrent first calls create only one cache; it is bound to the
     * database of the transaction that asks first.
     */
    private synchronized TransientCache<PartitionRevisionKey, List<UUID>> getPartitionCache() {
        if (partitionCache == null) {
            partitionCache = TransientCacheManager.<PartitionRevisionKey, List<UUID>>createCache(
                "PartitionRevisionCache",
                new VariableEntrySizeComputable<PartitionRevisionKey, List<UUID>>() {
                    @Override
                    public List<UUID> compute(PartitionRevisionKey key, Revision revision) {
                        // On a miss, the list is built by the branch for that revision.
                        return computePartitions(key);
                    }
                    @Override
                    public long getEntrySizeInByte(List<UUID> value) {
                        // estimated bytes per partition ID
                        return value.size() * 12;
                    }
                }, Transaction.current().getIMDB());
        }
        return partitionCache;
    }

    private List<UUID> computePartitions(PartitionRevisionKey key) {
        // The branch ID selects the branch, and the revision number selects which state its
        // partitions are listed for.
        return getBranch(key.getRevisionID().getBranchID())
            .createPartitionList(key.getRevisionID().getRevisionNumber());
    }

    /**
     * Cache key for partition lists; equality and hash use only the revision ID.
     */
    private static class PartitionRevisionKey implements RevisionCheckoutKey {

        /**
         * Static and shared by all keys; it holds the single dimension added in the static
         * initializer.
         */
        private static List<CachePartDimension> dimensions = new ArrayList<>(1);
        private final RevisionID revisionID;

        private PartitionRevisionKey(@NotNull final RevisionID revisionID) {
            this.revisionID = revisionID;
        }

        @Override
        public RevisionID getRevisionID() {
            return revisionID;
        }

        @Override
        public CacheKey cloneKey() {
            return new PartitionRevisionKey(revisionID);
        }

        @Override
        public void fillCachePartIdentifierPath(List<CachePartIdentifier> cachePartIdentifiers) {
            // The key itself is the only part identifier in the path.
            cachePartIdentifiers.add(this);
        }

        @Override
        public List<CachePartDimension> getCachePartDimensions() {
            return dimensions;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (!(o instanceof PartitionRevisionKey)) return false;

            final PartitionRevisionKey that = (PartitionRevisionKey) o;
            if (!this.revisionID.equals(that.revisionID)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return revisionID.hashCode();
        }

        static {
            dimensions.add(new CachePartDimension<PartitionRevisionKey>() {});
        }
    }

    /**
     * Checkout keys of partitioned bases also name the partition they address.
     */
    public interface PartitionedCheckoutKey extends RevisionCheckoutKey {
        UUID getPartitionID();
    }
}
