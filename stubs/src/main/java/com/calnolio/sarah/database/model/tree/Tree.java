// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.tree;

import java.io.Serializable;

/** The tree of a workspace that nodes belong to. */
public final class Tree implements Serializable {

    private final long workspaceOID;

    public Tree(long workspaceOID) {
        this.workspaceOID = workspaceOID;
    }

    public long getWorkspaceOID() {
        return workspaceOID;
    }

    private Node root;
    private com.calnolio.sarah.database.model.AbstractFolder parent;
    private ln.base_data.text.NameData name = ln.base_data.text.Name.NIL;
    private ln.base_data.other.Symbol symbol;
    private com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig addableChildrenConfig;

    /** A new tree over its root node, in a workspace of its own where the flag says so (the stand-in's trees share one). */
    public Tree(Node root, boolean ownWorkspace) {
        this(0);
        this.root = root;
        root.setTree(this);
    }

    public Node getRoot() {
        return root;
    }

    public com.calnolio.sarah.database.model.AbstractFolder getParent() {
        return parent;
    }

    /** The tree goes into the folder: its root node becomes the folder's last child. */
    public void setParent(com.calnolio.sarah.database.model.AbstractFolder parent) {
        this.parent = parent;
        parent.addChild(root);
    }

    public void setName(ln.base_data.text.NameData name) {
        this.name = name;
    }

    public ln.base_data.text.NameData getWorkspaceName() {
        return name;
    }

    public void setSymbol(ln.base_data.other.Symbol symbol) {
        this.symbol = symbol;
    }

    /** The node types that may be added to the tree's root. */
    public void setAddableChildrenConfig(com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig config) {
        this.addableChildrenConfig = config;
    }
}
