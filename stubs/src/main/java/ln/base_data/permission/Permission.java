// Stand-in for the host platform: only what this project calls.
package ln.base_data.permission;

import java.io.Serializable;
import java.util.Objects;

/** A right a user may hold, named by its key; NIL is the right everybody holds. */
public final class Permission implements Serializable {

    public static final Permission NIL = new Permission(null);

    private final String key;

    public Permission(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Permission && Objects.equals(((Permission) o).key, key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return String.valueOf(key);
    }
}
