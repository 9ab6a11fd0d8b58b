// Stand-in for the host platform: only what this project calls.
package ln.application.cache;

/** Names a cache content by its owner's class. */
public final class CacheID {

    private final Class<?> owner;

    public CacheID(Class<?> owner) {
        this.owner = owner;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CacheID && ((CacheID) o).owner == owner;
    }

    @Override
    public int hashCode() {
        return owner.hashCode();
    }
}
