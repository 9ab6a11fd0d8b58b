// Stand-in for the host platform: only what this project calls.
package ln.imdb.caching;

public interface CacheKey {

    /** The copy that the cache keeps. */
    CacheKey cloneKey();
}
