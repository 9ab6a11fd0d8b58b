// Stand-in for the host platform: only what this project calls.
package ln.application.cache;

public interface CacheContent {

    int size();

    void clear();
}
