// Stand-in for the host platform: only what this project calls.
package ln.base_data.uri;

import java.io.Serializable;

/** The path of a node in the model, "/"-separated. */
public final class URIPath implements Serializable {

    public static final URIPath NIL = new URIPath("");

    private final String path;

    private URIPath(String path) {
        this.path = path;
    }

    public static URIPath valueOf(String path) {
        return new URIPath(path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof URIPath && ((URIPath) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
