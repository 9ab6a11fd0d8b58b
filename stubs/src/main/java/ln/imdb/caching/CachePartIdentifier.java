// Stand-in for the host platform: only what this project calls.
package ln.imdb.caching;

import java.util.List;

public interface CachePartIdentifier {

    void fillCachePartIdentifierPath(List<CachePartIdentifier> path);

    List<CachePartDimension> getCachePartDimensions();
}
