// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.nodetype;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

/** What the server knows of a node type. */
public interface NodeMetaInfo {

    NodeID getNodeId();

    UIName getTypeName();

    Symbol getSymbol();

    /** Null for an unknown type. */
    static NodeMetaInfo getNodeMetaInfo(NodeID nodeID) {
        return NodeMetaInfoRegistry.getAll().get(nodeID);
    }

    /** A new node of the type. */
    com.calnolio.sarah.database.model.tree.Node createNode();

    /** The node of the type read from its model XML element. */
    com.calnolio.sarah.database.model.tree.Node createNode(ln.xml.LNElement element);
}
