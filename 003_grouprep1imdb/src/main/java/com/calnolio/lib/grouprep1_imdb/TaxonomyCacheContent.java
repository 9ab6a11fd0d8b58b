/*
 * Caches a Taxonomy, a TaxonomyCache and a TaxonomyDependencyCache per instance document
 * collection. The key combines the current transaction's database with an object ID. Each kind is
 * kept in its own map of at most five entries, and the oldest inserted entry is dropped when a
 * sixth arrives. All public and package methods synchronize on this object, so getters, evict,
 * size and clear never interleave.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import ln.application.cache.CacheContent;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;

public class TaxonomyCacheContent implements CacheContent {

    /**
     * The three maps are bounded separately. A collection's taxonomy can therefore be dropped
     * while its TaxonomyCache or dependency cache is still held.
     */
    private final Map<String, Taxonomy> taxonomies = new SizeLimitedMap<>(5);
    private final Map<String, TaxonomyCache> taxonomyCaches = new SizeLimitedMap<>(5);
    private final Map<String, TaxonomyDependencyCache> dependencyCaches = new SizeLimitedMap<>(5);

    /**
     * The total across all three maps, at most 15.
     */
    @Override
    public synchronized int size() {
        return taxonomies.size() + taxonomyCaches.size() + dependencyCaches.size();
    }

    @Override
    public synchronized void clear() {
        taxonomies.clear();
        taxonomyCaches.clear();
        dependencyCaches.clear();
    }

    /**
     * Builds the key from taskId the same way the getters build it from a collection's object ID.
     * An entry is only removed when taskId equals that object ID and the same database is current.
     */
    synchronized void evict(long taskId) {
        taxonomies.remove(cacheKey(taskId));
        taxonomyCaches.remove(cacheKey(taskId));
        dependencyCaches.remove(cacheKey(taskId));
    }

    /**
     * computeIfAbsent passes the key string (for example "db_42") to the factory. The factory runs
     * while the lock is held, so a slow factory blocks every other cache call.
     */
    synchronized Taxonomy getTaxonomy(InstanceDocumentCollection instanceDocumentCollection, Function<String, Taxonomy> taxonomyFactory) {
        return taxonomies.computeIfAbsent(cacheKey(instanceDocumentCollection.getObjectID()), taxonomyFactory);
    }

    synchronized TaxonomyCache getTaxonomyCache(InstanceDocumentCollection instanceDocumentCollection, Function<String, TaxonomyCache> taxonomyCacheFactory) {
        return taxonomyCaches.computeIfAbsent(cacheKey(instanceDocumentCollection.getObjectID()), taxonomyCacheFactory);
    }

    synchronized TaxonomyDependencyCache getTaxonomyDependencyCache(InstanceDocumentCollection instanceDocumentCollection, Function<String, TaxonomyDependencyCache> dependencyCacheFactory) {
        return dependencyCaches.computeIfAbsent(cacheKey(instanceDocumentCollection.getObjectID()), dependencyCacheFactory);
    }

    /**
     * Insertion-ordered LinkedHashMap, so eviction is first-in-first-out. Lookups of an existing
     * key do not move it.
     */
    private static final class SizeLimitedMap<K, V> extends LinkedHashMap<K, V> {
        private final int maxSize;

        private SizeLimitedMap(int maxSize) {
            // The limit is also used as the initial capacity.
            super(maxSize);
            this.maxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // LinkedHashMap calls this after each insertion, including computeIfAbsent. With a
            // limit of 5, inserting a sixth key removes the first one inserted.
            return size() > maxSize;
        }
    }

    /**
     * Transaction.current() must return an active transaction, or key building cannot run.
     * Prefixing the database string keeps equal IDs from different databases apart.
     */
    private @NotNull String cacheKey(long itemId) {
        return Transaction.current().getIMDB().getDatabase().toString() + "_" + itemId;
    }
}
