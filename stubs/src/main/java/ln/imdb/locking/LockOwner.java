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
        return o instanceof LockOwner && Objects.equals(((LockOwner) o).name, name) && Objects.equals(((LockOwner) o).identifier, identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name;
    }

    /** What the lock is for, "TYPE;..." ; null for a user's plain lock. */
    private String identifier;
    private boolean exclusive = true;

    public LockOwner(String name, String identifier, boolean exclusive) {
        this(name);
        this.identifier = identifier;
        this.exclusive = exclusive;
    }

    /** A lock for the identifier that other shared locks may stand beside. */
    public static LockOwner createSharedIdentifierLockOwner(String name, String identifier) {
        return new LockOwner(name, identifier, false);
    }

    public ln.base_data.text.Name getNameData() {
        return ln.base_data.text.Name.valueOf(name);
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isExclusive() {
        return exclusive;
    }
}
