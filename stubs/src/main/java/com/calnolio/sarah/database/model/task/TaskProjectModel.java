// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.task;

import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

/** A task project: the tree of its task folders under one root folder. */
public class TaskProjectModel extends Node {

    public static final NodeID NODE_ID = NodeID.valueOf("sarah", 20);

    public TaskProjectModel(NameData name) {
        setName(name);
        addChild(new RootFolder(name));
    }

    /** Read from the model XML, which brings the root folder as its child. */
    public TaskProjectModel(LNElement element) {
        super(element);
    }

    public TaskProjectFolder getRoot() {
        return (TaskProjectFolder) getChild(0);
    }

    @Override
    public NodeID getNodeID() {
        return NODE_ID;
    }

    @Override
    public Symbol getSymbol() {
        return Symbol.TASK_OPEN_16;
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create("com.calnolio.sarah.client.sections.folder.FolderDPSection");
    }

    @Override
    protected HierarchyElement newInstance(CopyContext copyContext) {
        return new TaskProjectModel(getNameData());
    }

    /** The root folder of a task project. */
    public static class RootFolder extends TaskProjectFolder {

        public static final NodeID NODE_ID = NodeID.valueOf("sarah", 21);

        public RootFolder(NameData name) {
            super(name);
        }

        public RootFolder(LNElement element) {
            super(element);
        }

        @Override
        public NodeID getNodeID() {
            return NODE_ID;
        }
    }
}
