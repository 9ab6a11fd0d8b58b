/*
 * Hands out taxonomy objects for an instance document collection through two layers of
 * memoization: a value stored in the current transaction under the collection plus a string key,
 * and an application-wide TaxonomyCacheContent registered under a class-based CacheID. Each getter
 * first asks the transaction for its key. Only on a miss does it fetch or create the shared
 * content and ask it for the object, passing a builder that runs when that content has nothing for
 * the collection. removeContexts clears the three keys the getters use plus the editing key, then
 * evicts the collection's id from the shared content.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;
import com.calnolio.lib.grouprep1_shared.container.ZippedTaxonomy;

import java.util.Optional;
import java.util.function.Supplier;

import ln.application.Application;
import ln.application.cache.CacheID;
import ln.application.cache.CacheOwner;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;

class TaxonomyCaches implements CacheOwner<TaxonomyCacheContent> {
    /**
     * Serves both as the application cache key and as the lock in getOrCreateCacheContent.
     */
    private static final CacheID cacheId = new CacheID(TaxonomyCaches.class);
    private static final String taxonomyContextKey = "Taxonomy";
    /**
     * None of the getters here use this key, but removeContexts clears it together with theirs.
     */
    static final String editingTaxonomyContextKey = "EditingTaxonomy";

    TaxonomyCaches() {
        throw new UnsupportedOperationException("Not meant to be called!");
    }

    public CacheID getCacheID() {
        return cacheId;
    }

    static Taxonomy getTaxonomy(final InstanceDocumentCollection collection) {
        // The builder ignores its lambda argument and decodes the collection's stored taxonomy
        // bytes through ZippedTaxonomy.
        return computeContext(taxonomyContextKey, () ->
                getOrCreateCacheContent().getTaxonomy(collection, instanceDocCollection ->
                        new ZippedTaxonomy(collection.getTaxonomyObjectByteArray()).getTaxonomy(collection)
                ), collection
        );
    }

    static TaxonomyCache getTaxonomyCache(final InstanceDocumentCollection collection) {
        // The key is the simple class name, which removeContexts uses for the same entry.
        return computeContext(TaxonomyCache.class.getSimpleName(), () ->
                getOrCreateCacheContent().getTaxonomyCache(collection, instanceDocCollection ->
                        TaxonomyCache.createTaxonomyCache(collection.getTaxonomyForCache())
                ), collection
        );
    }

    static TaxonomyDependencyCache getTaxonomyDependencyCache(final InstanceDocumentCollection collection) {
        // Built from getTaxonomy, so it reuses the taxonomy already memoized in the same
        // transaction.
        return computeContext(TaxonomyDependencyCache.class.getSimpleName(), () ->
                getOrCreateCacheContent().getTaxonomyDependencyCache(collection, instanceDocCollection ->
                        new TaxonomyDependencyCache(getTaxonomy(collection))
                ), collection
        );
    }

    /**
     * Will remove all contexts that might contain data derived from the specified collection.
     */
    static void removeContexts(InstanceDocumentCollection collection) {
        // Transaction entries go first, and the shared content is evicted after them.
        Transaction.current().removeContext(collection, taxonomyContextKey);
        Transaction.current().removeContext(collection, editingTaxonomyContextKey);
        Transaction.current().removeContext(collection, TaxonomyCache.class.getSimpleName());
        Transaction.current().removeContext(collection, TaxonomyDependencyCache.class.getSimpleName());
        // A null content means nothing was ever registered, so there is nothing to evict and no
        // content is created here.
        Optional.ofNullable(Application.getApplicationCache().getCacheContent(cacheId))
                .ifPresent(content -> ((TaxonomyCacheContent) content).evict(collection.getObjectID()));
    }

    private static <T> T computeContext(String key, Supplier<T> supplier, InstanceDocumentCollection collection) {
        // The supplier runs only when the transaction has no value for this collection and key, so
        // a hit never touches the shared cache.
        return (T) Transaction.current().computeContextIfAbsent(collection, key, supplier);
    }

    @NotNull
    private static TaxonomyCacheContent getOrCreateCacheContent() {
        // Holding the lock across the lookup and the add stops two callers from each registering
        // separate content.
        synchronized (cacheId) {
            TaxonomyCacheContent cacheContent = (TaxonomyCacheContent) Application.getApplicationCache().getCacheContent(cacheId);
            if (cacheContent == null) {
                Application.getApplicationCache().addCacheContent(cacheId, cacheContent = new TaxonomyCacheContent());
            }
            return cacheContent;
        }
    }
}
