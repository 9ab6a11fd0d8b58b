// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes.structure;

import java.util.Map;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.java.DynamicIDEJavaEnvironment;
import com.calnolio.common.ide.nodes.NodeResolver;

import ln.base_data.Data;

/** The root of a program's model, with its Java environment. */
public class IDERootNode extends IDENode {

    private final DynamicIDEJavaEnvironment javaEnvironment = new DynamicIDEJavaEnvironment(this);
    private NodeResolver nodeResolver;

    public IDERootNode(Map<String, Data> properties) {
        super(properties);
    }

    public void setNodeResolver(NodeResolver nodeResolver) {
        this.nodeResolver = nodeResolver;
    }

    public DynamicIDEJavaEnvironment getJavaEnvironment() {
        return javaEnvironment;
    }
}
