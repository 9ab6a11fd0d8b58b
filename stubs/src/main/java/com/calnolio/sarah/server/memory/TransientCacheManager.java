// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.memory;

import ln.imdb.IMDB;
import ln.imdb.caching.TransientCache;
import ln.imdb.caching.VariableEntrySizeComputable;

public final class TransientCacheManager {

    private TransientCacheManager() {
    }

    /** Values are kept per database revision (see TransientCache), so the cache needs nothing else of the database. */
    public static <K, V> TransientCache<K, V> createCache(String name, VariableEntrySizeComputable<K, V> computable, IMDB imdb) {
        return new TransientCache<>(name + "@" + Integer.toHexString(System.identityHashCode(imdb)), computable);
    }
}
