// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes.structure;

import java.util.Map;

import com.calnolio.common.ide.IDENode;

import ln.base_data.Data;

/** A module: a part of a program that a repository keeps as one partition. */
public class ModuleNode extends IDENode {

    public ModuleNode(Map<String, Data> properties) {
        super(properties);
    }
}
