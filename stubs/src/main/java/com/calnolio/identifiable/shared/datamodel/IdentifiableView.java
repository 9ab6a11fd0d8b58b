// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.shared.datamodel;

import java.io.Serializable;

import ln.base_data.text.NameData;
import ln.modeling.node.NodeID;

/** What a client sees of an identifiable: its OID, name and node type. */
public class IdentifiableView implements Updatable, Serializable {

    private final long objectID;
    protected NameData nameData;
    private final NodeID nodeID;

    public IdentifiableView(long objectID, NameData nameData, NodeID nodeID) {
        this.objectID = objectID;
        this.nameData = nameData;
        this.nodeID = nodeID;
    }

    public long getObjectID() {
        return objectID;
    }

    public NameData getNameData() {
        return nameData;
    }

    public NodeID getNodeID() {
        return nodeID;
    }

    @Override
    public void updateBy(Updatable updatable) {
        if (updatable instanceof IdentifiableView) {
            nameData = ((IdentifiableView) updatable).nameData;
        }
    }

    /** Views of one object are equal. */
    @Override
    public boolean equals(Object o) {
        return o instanceof IdentifiableView && ((IdentifiableView) o).objectID == objectID;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(objectID);
    }

    @Override
    public String toString() {
        return String.valueOf(nameData);
    }

    /** The class of the server object; a plain view does not know it. */
    public String getDelegateClass() {
        return null;
    }
    /** The name as text. */
    public String getName() {
        return String.valueOf(nameData);
    }

    /** The view as data: its name. */
    public ln.base_data.Data toData() {
        return nameData;
    }

    public ln.base_data.Data toData(ln.base_data.locale.DataFormatContext context) {
        return nameData;
    }

    /** The view of an object known by its OID alone. */
    public IdentifiableView(long objectID) {
        this(objectID, ln.base_data.text.Name.NIL, null);
    }
}
