// Stand-in for the host platform: only what this project calls.
package ln.imdb.caching;

/** One dimension along which a cache is partitioned. */
public interface CachePartDimension<T> {
}
