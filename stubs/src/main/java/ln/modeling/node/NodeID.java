// Stand-in for the host platform: only what this project calls.
package ln.modeling.node;

import java.io.Serializable;
import java.util.Objects;

/** Identifies a node type by namespace and number. */
public final class NodeID implements Serializable {

    private final String namespace;
    private final int number;

    private NodeID(String namespace, int number) {
        this.namespace = namespace;
        this.number = number;
    }

    public static NodeID valueOf(String namespace, int number) {
        return new NodeID(namespace, number);
    }

    /** Stored as the text "namespace:number"; IDENodeHelper reads it back. */
    public void fillPropertiesMap(java.util.Map<String, ln.base_data.Data> properties, String key) {
        properties.put(key, ln.base_data.text.Text.valueOf(toString()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NodeID && ((NodeID) o).number == number && ((NodeID) o).namespace.equals(namespace);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, number);
    }

    @Override
    public String toString() {
        return namespace + ":" + number;
    }
}
