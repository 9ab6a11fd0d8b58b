// Stand-in for the host platform: only what this project calls.
package ln.imdb.locking;

import java.util.Objects;

/** Who holds a lock: a user's session. */
public final class LockOwner {

    private final String name;

    public LockOwner(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LockOwner && Objects.equals(((LockOwner) o).name, name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
