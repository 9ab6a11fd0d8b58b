// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.nodetype;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;

import ln.modeling.node.NodeID;

/** Stand-in internal: the node types of every NodeMetaInfoService, loaded on first use. */
public final class NodeMetaInfoRegistry {

    private static Map<NodeID, NodeMetaInfo> nodeMetaInfos;

    private NodeMetaInfoRegistry() {
    }

    public static synchronized Map<NodeID, NodeMetaInfo> getAll() {
        if (nodeMetaInfos == null) {
            Map<NodeID, NodeMetaInfo> all = new LinkedHashMap<>();
            for (NodeMetaInfoService service : ServiceLoader.load(NodeMetaInfoService.class)) {
                all.putAll(service.getNodeMetaInfos());
            }
            nodeMetaInfos = Collections.unmodifiableMap(all);
        }
        return nodeMetaInfos;
    }
}
