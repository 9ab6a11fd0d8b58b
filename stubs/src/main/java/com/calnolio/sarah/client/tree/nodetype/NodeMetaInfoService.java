// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.tree.nodetype;

import java.util.Map;

import ln.modeling.node.NodeID;

/** A plug-in's node types as the client shows them. */
public interface NodeMetaInfoService {

    String getNameSpace();

    Map<NodeID, NodeMetaInfo> getNodeMetaInfos();
}
