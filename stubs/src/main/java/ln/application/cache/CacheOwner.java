// Stand-in for the host platform: only what this project calls.
package ln.application.cache;

public interface CacheOwner<T extends CacheContent> {

    CacheID getCacheID();
}
