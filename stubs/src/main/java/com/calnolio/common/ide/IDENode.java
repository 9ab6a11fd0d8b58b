// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.common.ide.nodes.util.IDENodeHelper;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.modeling.node.NodeID;

/** A node of a program's model, with its serialized properties; IDESerializationUtil builds and serializes trees of them. */
public class IDENode {

    private final Map<String, Data> properties;
    private final List<IDENode> children = new ArrayList<>();
    private IDENode parent;

    public IDENode(Map<String, Data> properties) {
        this.properties = new HashMap<>(properties);
    }

    public UUID getUUID() {
        return (UUID) properties.get("elementID");
    }

    public NodeID getMetaInfoID() {
        return IDENodeHelper.initByPropertiesMap(properties, "metaInfoID");
    }

    public Map<String, Data> getProperties() {
        return properties;
    }

    public IDENode getParent() {
        return parent;
    }

    public List<IDENode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(IDENode child) {
        child.parent = this;
        children.add(child);
    }

    @Override
    public String toString() {
        return String.valueOf(properties.get("name"));
    }
}
