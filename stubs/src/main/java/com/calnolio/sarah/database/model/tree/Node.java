// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.tree;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.listener.DefaultPropertyChangeEvent;
import com.calnolio.identifiable.database.model.listener.IdentifiableDependencyManager;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;

import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * A node of the model tree: name, parent and children. Its persistent fields are 0 to 9; 0 to 2
 * are name, parent and children, 3 to 9 hold host data that the stand-in does not use.
 * The panel data carries what a client needs to open the node's detail panel.
 */
public abstract class Node extends DefaultPersistentObject implements Identifiable, HierarchyElement, DefaultObjectGraphMember,
        com.calnolio.identifiable.database.model.DefaultIdentifiable {

    private NameData name = Name.NIL;
    private Node parent;
    private PersistentList<Node> children = new PersistentArrayList<>();
    private Object[] hostFields = new Object[7];

    protected Node() {
        super();
    }

    protected Node(LNElement element) {
        super();
        this.name = XMLUtil.containsAttribute(element, "name") ? XMLUtil.decodeThrowIAE(Name.TYPE, element, "name") : Name.NIL;
    }

    protected Node(LogConstructorElement element) {
        super(element);
    }

    protected Node(InstanceConstructorElement element) {
        super(element);
    }

    public abstract NodeID getNodeID();

    public abstract Symbol getSymbol();

    protected abstract DPSectionJavaClassNameInfo getDPSectionJavaClassNames();

    protected abstract HierarchyElement newInstance(CopyContext copyContext);

    public NameData getNameData() {
        return name;
    }

    public boolean setName(NameData newName) {
        return setName(newName, false);
    }

    /** Always succeeds here: the stand-in knows no name rules. */
    public boolean setName(NameData newName, boolean force) {
        Transaction transaction = Transaction.current();
        _ln_getChangeManager(transaction).setFieldValue(this, 0, newName, transaction);
        scheduleModelEditEvent();
        return true;
    }

    public Node getParent() {
        return parent;
    }

    public List<Node> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(Node child) {
        Transaction transaction = Transaction.current();
        _ln_getChangeManager(transaction).setFieldValue(child, 1, this, transaction);
        children.add(child);
        child.addToIndex();
        scheduleModelEditEvent();
    }

    /** Called when the node joins the tree. */
    protected void addToIndex() {
    }

    /** Called when the node leaves the tree. */
    protected void removeFromIndex() {
    }

    public Map<String, Object> getPanelData() {
        Map<String, Object> data = new HashMap<>();
        data.put("oid", getObjectID());
        data.put("name", getNameData());
        data.put("nodeID", getNodeID());
        data.put("symbol", getSymbol());
        data.put("dpSectionJavaClassNames", getDPSectionJavaClassNames());
        com.calnolio.sarah.database.model.nodetype.NodeMetaInfo info = com.calnolio.sarah.database.model.nodetype.NodeMetaInfo.getNodeMetaInfo(getNodeID());
        if (info != null) {
            data.put("key_type", info.getTypeName());
        }
        return data;
    }

    /** Takes a new name from the "name" entry. */
    public void setPanelData(Map<String, Object> data) {
        if (data.get("name") instanceof NameData) {
            setName((NameData) data.get("name"));
        }
    }

    protected AddableChildrenConfig getAddableChildrenConfig() {
        return AddableChildrenConfig.empty();
    }

    public boolean isCopyable() {
        return true;
    }

    protected void configureNode(CopyContext copyContext, Node targetNode) {
    }

    /** The node's model XML: its type ("namespace:number"), OID and name, then what the node type adds. */
    public void fillXMLElement(LNElement target) {
        target.setAttribute("nodeID", getNodeID().toString());
        target.setAttribute("oid", XMLUtil.toString(getObjectID()));
        target.setAttribute("name", getNameData().encode());
        fillXMLElement2(target);
    }

    /** Adds the node type's own content to the node's model XML element. */
    protected void fillXMLElement2(LNElement target) {
    }

    /** Clients showing the node are told after the transaction. */
    protected void scheduleModelEditEvent() {
        Transaction.current().scheduleEditEvent(this);
    }

    /** The node's persistent listeners are told that it changed. */
    protected void fireListenerModified() {
        IdentifiableDependencyManager.current().firePropertyChange(this, DefaultPropertyChangeEvent.createEditEvent(this, null));
    }

    public IdentifiableView createIdentifiableView() {
        return new IdentifiableView(getObjectID(), getNameData(), getNodeID());
    }

    /** The node's view in the tree: the node's own tree view where it gives one. */
    public com.calnolio.identifiable.shared.datamodel.TreeDataNode createTreeDataNode() {
        IdentifiableView view = createIdentifiableView();
        return view instanceof com.calnolio.identifiable.shared.datamodel.TreeDataNode ? (com.calnolio.identifiable.shared.datamodel.TreeDataNode) view
                : new com.calnolio.identifiable.shared.datamodel.TreeDataNode(getObjectID(), getNameData(), getClass().getName(),
                        com.calnolio.identifiable.database.model.IdentifiableUtil.getURIPath(this));
    }

    // The host data fields: 3 row format, 4 tree, 5 deleted.
    private static final int ROW_FORMAT_FIELD = 3;
    private static final int TREE_FIELD = 4;
    private static final int DELETED_FIELD = 5;

    private transient boolean killingInProgress;
    private transient boolean treeKillingInProgress;

    private Object hostField(int index) {
        Transaction transaction = Transaction.current();
        return _ln_getChangeManager(transaction).getFieldValue(this, index, transaction);
    }

    private void setHostField(int index, Object value) {
        Transaction transaction = Transaction.current();
        _ln_getChangeManager(transaction).setFieldValue(this, index, value, transaction);
    }

    public int getRowFormatID() {
        Object format = hostField(ROW_FORMAT_FIELD);
        return format == null ? 0 : (Integer) format;
    }

    public void setRowFormatID(int rowFormatID) {
        setHostField(ROW_FORMAT_FIELD, rowFormatID);
    }

    public Tree getTree() {
        return (Tree) hostField(TREE_FIELD);
    }

    public void setTree(Tree tree) {
        setHostField(TREE_FIELD, tree);
    }

    public String getNameAsString() {
        return ln.base_data.locale.DisplayDataFormatContextManager.toDisplayString(getNameData());
    }

    /** The name in the model's language. */
    public NameData getModelLocaleName() {
        return com.calnolio.lisa.locale.ModelLocaleManager.getInstance().translate(getObjectID(), getNameData(),
                ln.base_locale.BaseLocaleManager.getDataFormatContext());
    }

    /** Sets the name without telling listeners. */
    public void setNameWithoutFiring(NameData newName) {
        Transaction transaction = Transaction.current();
        _ln_getChangeManager(transaction).setFieldValue(this, 0, newName, transaction);
    }

    /** Sets the name whatever locks it. */
    public void forceName(NameData newName) {
        setName(newName, true);
    }

    /** The node is the top of its tree. */
    public boolean isRoot() {
        return getParent() == null;
    }

    public int getChildCount() {
        return children.size();
    }

    public Node getChild(int index) {
        return children.get(index);
    }

    public List<HierarchyElement> getSortableChildren() {
        return Collections.unmodifiableList(new java.util.ArrayList<>(children));
    }

    /** The node and all nodes below it, depth first. */
    public java.util.Iterator<HierarchyElement> getTreeIterator() {
        return ln.base_util.IteratorUtil.getTreeIterator((HierarchyElement) this, e -> e.getSortableChildren().iterator());
    }

    /** Inserts the child at the index and makes this node its parent. */
    public void addHierarchyElementChild(int index, HierarchyElement child) {
        Node node = (Node) child;
        children.add(index, node);
        node.setParent(this);
        node.addToIndex();
        scheduleModelEditEvent();
    }

    public void removeChild(Node child) {
        doRemoveHierarchyChild(child);
    }

    protected void doRemoveHierarchyChild(HierarchyElement child) {
        Node node = (Node) child;
        if (children.remove(node)) {
            node.removeFromIndex();
            node.setParent(null);
            scheduleModelEditEvent();
        }
    }

    protected void setParent(HierarchyElement newParent) {
        Transaction transaction = Transaction.current();
        _ln_getChangeManager(transaction).setFieldValue(this, 1, newParent, transaction);
    }

    /** Puts the children into the given order, a permutation of them; false where it is the order already. */
    public boolean sort(List<HierarchyElement> ordered) {
        if (ordered.size() != children.size() || !ordered.containsAll(children)) {
            throw new IllegalArgumentException("Not a permutation of the children of " + this);
        }
        if (ordered.equals(children)) {
            return false;
        }
        List<Node> copy = new java.util.ArrayList<>();
        ordered.forEach(e -> copy.add((Node) e));
        children.clear();
        children.addAll(copy);
        scheduleModelEditEvent();
        return true;
    }

    public boolean isCuttable() {
        return true;
    }

    protected boolean isChildAddable(Node node) {
        return getAddableChildrenConfig().contains(node.getNodeID());
    }

    protected boolean isKillAllowed() {
        return true;
    }

    /** Why a node that may not be killed is kept; the stand-in's message joins the blocks. */
    protected java.util.Optional<List<com.calnolio.lisa.doc.html.MediaBlock>> getNotKillableHTMLMessage() {
        return java.util.Optional.empty();
    }

    protected java.util.Optional<List<com.calnolio.lisa.doc.html.MediaBlock>> getNotKillableHTMLMessageAsDependent() {
        return java.util.Optional.empty();
    }

    public void kill() {
        kill(Collections.emptySet());
    }

    /** Kills the node and everything below it; a node that may not be killed refuses. */
    public void kill(java.util.Set<com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint> hints) {
        if (!isKillAllowed()) {
            String message = getNotKillableHTMLMessage().map(blocks -> blocks.stream().map(Object::toString)
                    .collect(java.util.stream.Collectors.joining("\n"))).orElse("'" + getNameAsString() + "' kann nicht gel\u00f6scht werden.");
            throw new com.calnolio.identifiable.server.modelaccess.IllegalUserActionException(ln.base_data.i18n.UIText.DE(message));
        }
        Transaction transaction = Transaction.current();
        killingInProgress = true;
        transaction.recordUndo(this, "killing", () -> killingInProgress = false);
        doKill(hints);
    }

    protected void doKill(java.util.Set<com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint> hints) {
        for (Node child : new java.util.ArrayList<>(children)) {
            child.treeKillingInProgress = true;
            Transaction.current().recordUndo(child, "treeKilling", () -> child.treeKillingInProgress = false);
            child.kill(hints);
        }
        Node oldParent = getParent();
        if (oldParent != null) {
            oldParent.removeChild(this);
        }
        setHostField(DELETED_FIELD, Boolean.TRUE);
        ln.imdb.IMDB.unregister(getObjectID());
    }

    public boolean isKillingInProgress() {
        return killingInProgress;
    }

    /** The node dies because a node above it is killed. */
    public boolean isTreeKillingInProgress() {
        return treeKillingInProgress;
    }

    public boolean isDeleted(com.calnolio.sarah.database.model.ModelRoot modelRoot) {
        return Boolean.TRUE.equals(hostField(DELETED_FIELD));
    }

    /** Clients showing the node learn of the new child. */
    public void scheduleModelInsertEvent(Node child, int index) {
        scheduleModelEditEvent();
    }

    /** The objects this node vetoes the killing of changed; the stand-in asks vetoers when killing. */
    protected void fireVetoerModified() {
    }

    @Override
    public int _ln_getFieldCount() {
        return 10;
    }

    @Override
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return name;
            case 1:
                return parent;
            case 2:
                return children;
            default:
                checkIndex(index);
                return hostFields[index - 3];
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                name = (NameData) value;
                return;
            case 1:
                parent = (Node) value;
                return;
            case 2:
                children = (PersistentList<Node>) value;
                return;
            default:
                checkIndex(index);
                hostFields[index - 3] = value;
        }
    }

    @Override
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "name";
            case 1:
                return "parent";
            case 2:
                return "children";
            default:
                checkIndex(index);
                return "hostField" + index;
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        checkIndex(index);
        return false;
    }

    private static void checkIndex(int index) {
        if (index < 0 || index >= 10) {
            throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }

    // The host data field 6: the symbol that was set.
    private static final int SYMBOL_FIELD = 6;

    /** Keeps the symbol; node types that show a symbol of their own override this. */
    public void setSymbol(Symbol symbol) {
        setHostField(SYMBOL_FIELD, symbol);
    }

    /** The symbol that was set, null for none. */
    protected Symbol getSetSymbol() {
        return (Symbol) hostField(SYMBOL_FIELD);
    }

    /** The tree the node belongs to, as permissions name it: its workspace, else the top of its hierarchy. */
    public long getTreeOID() {
        if (getTree() != null) {
            return getTree().getWorkspaceOID();
        }
        return getParent() == null ? getObjectID() : getParent().getTreeOID();
    }
}
