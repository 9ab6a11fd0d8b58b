// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.section.DOMEditController;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.xml.LNElement;

/** A node of a DOM tree: id, identifier, parent, children; properties set by key through its edit controller. */
public abstract class AbstractDOMNode implements Serializable, DOMNode {

    private UUID elementID = DataUtils.createUUID();
    private String identifier = "";
    private AbstractDOMNode parent;
    private final List<AbstractDOMNode> children = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();

    protected AbstractDOMNode() {
    }

    /** The stand-in stores DOMs serialized: a property's list of an anonymous class (which holds its maker) is written as a plain list. */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        properties.replaceAll((key, value) -> value instanceof List && value.getClass().isAnonymousClass() ? new ArrayList<>((List<?>) value) : value);
        out.defaultWriteObject();
    }

    /** A node read from XML: its id is kept. */
    protected AbstractDOMNode(DOMImportExportHandler handler, LNElement element) {
        String id = ln.xml.XMLUtil.getString(element, "id", null);
        if (id != null) {
            elementID = UUID.fromString(id);
        }
    }

    public UUID getElementID() {
        return elementID;
    }

    public UUID getUUID() {
        return elementID;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(DOMExecutionContext context, String identifier) {
        this.identifier = identifier;
        nodeChanged(context);
    }

    /** The namespace prefix of the identifier; nodes of this stand-in share the empty namespace. */
    public String getIdentifierPrefix() {
        return "";
    }

    public AbstractDOMNode getParent() {
        return parent;
    }

    public List<AbstractDOMNode> getChildren() {
        return children;
    }

    /** Appends the child, taking it from its former parent. */
    public void addChild(DOMExecutionContext context, AbstractDOMNode child) {
        AbstractDOMNode oldParent = child.parent;
        if (oldParent != null) {
            oldParent.children.remove(child);
        }
        children.add(child);
        child.parent = this;
        child.parentChanged(context, oldParent, this);
        nodeChanged(context);
    }

    @SuppressWarnings("unchecked")
    public <T> T getChildByClassType(Class<T> type) {
        for (AbstractDOMNode child : children) {
            if (type.isInstance(child)) {
                return (T) child;
            }
        }
        return null;
    }

    public AbstractDOMRootNode<?> getDOMRootNode() {
        AbstractDOMNode node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node instanceof AbstractDOMRootNode ? (AbstractDOMRootNode<?>) node : null;
    }

    public Data getTypeName() {
        return Text.valueOf(getClass().getSimpleName());
    }

    /** Sets and reads the node's properties by key. */
    public DOMEditController getEditController() {
        return new DOMEditController() {
            @Override
            public List<String> setValue(DOMUIContext context, String key, Object value) {
                properties.put(key, value);
                nodeChanged(context);
                return List.of(key);
            }

            @Override
            public Object getValue(DOMUIContext context, String key) {
                return properties.get(key);
            }
        };
    }

    /** The property set through the edit controller, or the default. */
    @SuppressWarnings("unchecked")
    protected <T> T property(String key, T defaultValue) {
        Object value = properties.get(key);
        return value == null ? defaultValue : (T) value;
    }

    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean firstPage, DOMGUIController.Mode mode,
                                           DOMGUIController.Options... options) {
        return new DefaultDOMDPSection(context, model, mode, options);
    }

    /** Adds a message for each problem of the node's configuration. */
    public void validateNode(List<Data> messages) {
    }

    protected void parentChanged(DOMExecutionContext context, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
    }

    /** Tells the next sibling that follows this node, if any. */
    protected void nodeChanged(DOMExecutionContext context) {
        if (parent != null) {
            int index = parent.children.indexOf(this);
            if (index >= 0 && index < parent.children.size() - 1 && parent.children.get(index + 1) instanceof DOMNodeListener) {
                ((DOMNodeListener) parent.children.get(index + 1)).subjectChanged(context, this);
            }
        }
    }

    protected void doFillXMLElement(LNElement element) {
        element.setAttribute("id", elementID.stringValue());
    }

    @Override
    public String toString() {
        return getIdentifierPrefix() + identifier;
    }

    /** The node and all nodes below it, depth first. */
    public java.util.Iterator<AbstractDOMNode> getTreeIterator() {
        return ln.base_util.IteratorUtil.getTreeIterator(this, node -> node.getChildren().iterator());
    }

    /** Takes the node out of its tree. */
    public void kill(DOMExecutionContext context) {
        if (parent != null) {
            parent.children.remove(this);
            parent.nodeChanged(context);
            parent = null;
        }
    }

    /** Nodes are the same element when their ids are, also in another copy of the tree. */
    @Override
    public boolean equals(Object o) {
        return o instanceof AbstractDOMNode && o.getClass() == getClass() && ((AbstractDOMNode) o).elementID.equals(elementID);
    }

    @Override
    public int hashCode() {
        return elementID.hashCode();
    }

    /** Makes the node's detail panels. */
    public com.calnolio.common.dom.base.detailpanel.DOMGUIController getGUIController() {
        return this::createDOMDPSection;
    }

    /** Per attribute role (such as "label"), the values by language id. */
    private final Map<String, Object> attributeMap = new HashMap<>();

    public Map<String, Object> getAttributeMap() {
        return attributeMap;
    }

    @SuppressWarnings("unchecked")
    public void addAttributeMapValue(DOMExecutionContext context, String role, String languageID, String value) {
        ((Map<String, String>) attributeMap.computeIfAbsent(role, r -> new HashMap<String, String>())).put(languageID, value);
        nodeChanged(context);
    }

    /** The node's text of the role in the language, null for none; the label is the identifier where the node has none; where the second argument is no role, it is the fallback language of the label. */
    @SuppressWarnings("unchecked")
    public String getElementName(String languageID, String role) {
        Object values = attributeMap.get(role);
        if (values instanceof Map && !role.equals("label")) {
            return ((Map<String, String>) values).get(languageID);
        }
        return toString(languageID, role);
    }

    public void setIconId(DOMExecutionContext context, int iconID) {
        properties.put("keyIconID", iconID);
        nodeChanged(context);
    }

    public ln.base_data.other.Symbol getSymbol() {
        Integer iconID = property("keyIconID", null);
        return iconID == null ? ln.base_data.other.Symbol.NIL : ln.base_data.other.Symbol.valueOf(iconID);
    }

    public int getRowFormatID() {
        return property("keyRowFormatID", 0);
    }

    /** The label in the language, else in the fallback language, else the identifier. */
    @SuppressWarnings("unchecked")
    public String toString(String language, String fallbackLanguage) {
        Map<String, String> labels = attributeMap.get("label") instanceof Map ? (Map<String, String>) attributeMap.get("label") : new HashMap<>();
        String name = labels.get(language);
        if (name == null || name.isEmpty()) {
            name = labels.get(fallbackLanguage);
        }
        return name == null || name.isEmpty() ? toString() : name;
    }

    /** The tree of DOM nodes below a node. */
    public static class IteratorTree implements ln.base_util.Tree<AbstractDOMNode> {

        private final AbstractDOMNode root;

        public IteratorTree(AbstractDOMNode root) {
            this.root = root;
        }

        @Override
        public AbstractDOMNode getRoot() {
            return root;
        }

        @Override
        public java.util.Iterator<AbstractDOMNode> getChildren(AbstractDOMNode node) {
            return node.getChildren().iterator();
        }
    }
}
