// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes.service;

import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import ln.modeling.node.NodeID;

/** The root node types of a program's model. */
public final class RootNodeIDENodeMetaInfoService {

    public static final NodeID NODE_ID_CHECKOUT_NODE = IDENodeMetaInfo.NODE_ID_CHECKOUT_NODE;
    public static final NodeID NODE_ID_MODULE_NODE = IDENodeMetaInfo.NODE_ID_MODULE_NODE;

    private RootNodeIDENodeMetaInfoService() {
    }
}
