// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.nodetype;

import java.util.Map;

import ln.modeling.node.NodeID;

/** A plug-in's node types. */
public interface NodeMetaInfoService {

    Map<NodeID, NodeMetaInfo> getNodeMetaInfos();

    /** The types belong to every database, not to one. */
    default boolean isDatabaseSpecific() {
        return false;
    }

    default String getNameSpace() {
        return getClass().getName();
    }
}
