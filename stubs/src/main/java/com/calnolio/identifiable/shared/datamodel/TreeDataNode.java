// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.shared.datamodel;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

/** A node of a tree shown on the client: view of an object, with symbol, row format and children. */
public class TreeDataNode extends IdentifiableView {

    private String delegateClass;
    private URIPath uriPath;
    private Symbol symbol = Symbol.NIL;
    private String rowFormatID;
    private boolean showChangeEventProtocol;
    private long changeEventProtocolOID;
    private String changeEventOwnerClassName;
    private TreeDataNode parent;
    private final List<TreeDataNode> children = new ArrayList<>();

    public TreeDataNode(long objectID, NameData nameData, String delegateClass, URIPath uriPath) {
        super(objectID, nameData, null);
        this.delegateClass = delegateClass;
        this.uriPath = uriPath;
    }

    public String getDelegateClass() {
        return delegateClass;
    }

    public URIPath getUriPath() {
        return uriPath;
    }

    public Symbol getSymbol() {
        return doGetSymbol();
    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }

    public int getRowFormatID() {
        return rowFormatID == null ? 0 : Integer.parseInt(rowFormatID);
    }

    public void setRowFormatID(String rowFormatID) {
        this.rowFormatID = rowFormatID;
    }

    public boolean isShowChangeEventProtocolEnabled() {
        return showChangeEventProtocol;
    }

    public void setShowChangeEventProtocolEnabled() {
        showChangeEventProtocol = true;
    }

    public long getChangeEventProtocolOID() {
        return changeEventProtocolOID;
    }

    public void setShowChangeEventProtocolOID(long oid) {
        changeEventProtocolOID = oid;
    }

    public String getChangeEventOwnerClassName() {
        return changeEventOwnerClassName;
    }

    public void setChangeEventOwnerClassName(String className) {
        changeEventOwnerClassName = className;
    }

    public TreeDataNode getParent() {
        return parent;
    }

    public List<TreeDataNode> getChildren() {
        return children;
    }

    /** Takes over name, class, path, symbol and row format of another node. */
    @Override
    public void updateBy(Updatable updatable) {
        super.updateBy(updatable);
        if (updatable instanceof TreeDataNode) {
            TreeDataNode other = (TreeDataNode) updatable;
            delegateClass = other.delegateClass;
            uriPath = other.uriPath;
            symbol = other.symbol;
            rowFormatID = other.rowFormatID;
        }
    }

    @Override
    public String toString() {
        return String.valueOf(getNameData());
    }

    /** Stand-in internal: adds a child below this node. */
    public void add(TreeDataNode child) {
        child.parent = this;
        children.add(child);
    }

    public TreeDataNode getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public int getIndexOfChild(TreeDataNode child) {
        return children.indexOf(child);
    }

    /** The nodes from the root down to this one. */
    public TreeDataNode[] getPathToRoot() {
        List<TreeDataNode> path = new ArrayList<>();
        for (TreeDataNode node = this; node != null; node = node.parent) {
            path.add(0, node);
        }
        return path.toArray(new TreeDataNode[0]);
    }

    /** The first node of this subtree, depth first, that stands for the object; null where none does. */
    public TreeDataNode searchFirstRepresentant(long oid) {
        for (java.util.Iterator<TreeDataNode> it = createTreeIterator(this); it.hasNext();) {
            TreeDataNode node = it.next();
            if (node.getObjectID() == oid) {
                return node;
            }
        }
        return null;
    }

    /** The nodes of the subtree, depth first, the root first. */
    public static java.util.Iterator<TreeDataNode> createTreeIterator(TreeDataNode root) {
        List<TreeDataNode> nodes = new ArrayList<>();
        java.util.Deque<TreeDataNode> stack = new java.util.ArrayDeque<>();
        stack.push(root);
        while (!stack.isEmpty()) {
            TreeDataNode node = stack.pop();
            nodes.add(node);
            for (int i = node.children.size() - 1; i >= 0; i--) {
                stack.push(node.children.get(i));
            }
        }
        return nodes.iterator();
    }
    public void addChild(TreeDataNode child) {
        add(child);
    }

    public void removeChild(TreeDataNode child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    private final java.util.Map<String, Object> userObjects = new java.util.HashMap<>();

    /** The object the node stands for in the given column. */
    public Object getUserObject(String column) {
        return userObjects.get(column);
    }

    public void setUserObject(String column, Object userObject) {
        userObjects.put(column, userObject);
    }

    public void setParent(TreeDataNode parent) {
        this.parent = parent;
    }

    /** Replaces the children; each gets this node as its parent. */
    public void setChildren(List<TreeDataNode> newChildren) {
        children.clear();
        for (TreeDataNode child : newChildren) {
            child.parent = this;
            children.add(child);
        }
    }

    public void setRowFormatID(int rowFormatID) {
        setRowFormatID(String.valueOf(rowFormatID));
    }

    public void setNameData(NameData nameData) {
        this.nameData = nameData;
    }

    /** The symbol as the node works it out; the one set by default. */
    protected Symbol doGetSymbol() {
        return symbol;
    }

    /** A node that stands for no object of the model, only for the name. */
    public TreeDataNode(NameData nameData, String delegateClass) {
        this(0L, nameData, delegateClass, URIPath.NIL);
    }
}
