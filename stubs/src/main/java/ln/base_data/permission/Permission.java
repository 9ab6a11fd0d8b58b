// Stand-in for the host platform: only what this project calls.
package ln.base_data.permission;

/** A right that the security manager grants or refuses. */
public interface Permission {
}
