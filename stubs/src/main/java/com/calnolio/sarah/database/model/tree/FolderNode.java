// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.tree;

import com.calnolio.sarah.database.model.AbstractFolder;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

/** A folder of the model tree, one of the workspace's folders that hold trees and task projects. */
public class FolderNode extends AbstractFolder {

    public static final NodeID NODE_ID = NodeID.valueOf("sarah", 1);

    public FolderNode(Name name) {
        setName(name);
    }

    /** Read from the model XML, which brings its child nodes. */
    public FolderNode(LNElement element) {
        super(element);
    }

    @Override
    public NodeID getNodeID() {
        return NODE_ID;
    }

    @Override
    public Symbol getSymbol() {
        return Symbol.FOLDER;
    }

    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create("com.calnolio.sarah.client.sections.folder.FolderDPSection");
    }

    @Override
    protected HierarchyElement newInstance(CopyContext copyContext) {
        return new FolderNode(Name.NIL);
    }
}
