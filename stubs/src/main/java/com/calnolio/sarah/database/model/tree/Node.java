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

/**
 * A node of the model tree: name, parent and children. Its persistent fields are 0 to 9; 0 to 2
 * are name, parent and children, 3 to 9 hold host data that the stand-in does not use.
 * The panel data carries what a client needs to open the node's detail panel.
 */
public abstract class Node extends DefaultPersistentObject implements Identifiable, HierarchyElement, DefaultObjectGraphMember {

    private NameData name = Name.NIL;
    private Node parent;
    private PersistentList<Node> children = new PersistentArrayList<>();
    private Object[] hostFields = new Object[7];

    protected Node() {
        super();
    }

    protected Node(LNElement element) {
        super();
        this.name = Name.safeValueOf(element.getValue("name"));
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
}
