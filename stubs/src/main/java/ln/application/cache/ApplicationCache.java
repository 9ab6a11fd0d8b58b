// Stand-in for the host platform: only what this project calls.
package ln.application.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Application-wide cache contents by id. */
public final class ApplicationCache {

    private final Map<CacheID, CacheContent> contents = new ConcurrentHashMap<>();

    public CacheContent getCacheContent(CacheID id) {
        return contents.get(id);
    }

    public void addCacheContent(CacheID id, CacheContent content) {
        contents.put(id, content);
    }
}
