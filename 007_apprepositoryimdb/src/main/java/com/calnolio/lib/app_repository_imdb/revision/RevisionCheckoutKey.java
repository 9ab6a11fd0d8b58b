package com.calnolio.lib.app_repository_imdb.revision;

import com.calnolio.common.ide.RevisionID;

import ln.imdb.caching.CacheKey;
import ln.imdb.caching.CachePartIdentifier;

/**
 * A cache key that also identifies a cache part for one revision.
 */
public interface RevisionCheckoutKey extends CacheKey, CachePartIdentifier {

    /**
     * Get the RevisionID targeted by this key
     * @return revisionID
     */
    RevisionID getRevisionID();

}
