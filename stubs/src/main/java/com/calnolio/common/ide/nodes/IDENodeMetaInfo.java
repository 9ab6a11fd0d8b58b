// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes;

import java.util.Map;

import ln.modeling.node.NodeID;

/** The node types of a program's model that the stand-in knows. */
public final class IDENodeMetaInfo {

    public static final NodeID NODE_ID_CHECKOUT_NODE = NodeID.valueOf("ide", 1);
    public static final NodeID NODE_ID_MODULE_NODE = NodeID.valueOf("ide", 2);
    public static final NodeID NODE_ID_JAVA_CLASS_NODE = NodeID.valueOf("ide", 3);
    public static final NodeID NODE_ID_RQL_SCHEMA_NODE = NodeID.valueOf("ide", 4);

    private static final Map<NodeID, IDENodeMetaInfo> INFOS = Map.of(
            NODE_ID_CHECKOUT_NODE, new IDENodeMetaInfo("Projekt"),
            NODE_ID_MODULE_NODE, new IDENodeMetaInfo("Modul"),
            NODE_ID_JAVA_CLASS_NODE, new IDENodeMetaInfo("Java-Klasse"),
            NODE_ID_RQL_SCHEMA_NODE, new IDENodeMetaInfo("RQL-Schema"));

    private final String typeName;

    private IDENodeMetaInfo(String typeName) {
        this.typeName = typeName;
    }

    /** Null for a type the stand-in does not know. */
    public static IDENodeMetaInfo getNodeMetaInfo(NodeID nodeID) {
        return INFOS.get(nodeID);
    }

    public String getFormattedNodeTypeName() {
        return typeName;
    }
}
