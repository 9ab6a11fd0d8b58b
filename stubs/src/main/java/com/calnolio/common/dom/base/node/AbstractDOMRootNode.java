// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.node;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ln.base_util.IteratorUtil;

/** The root of a DOM tree; it knows its nodes by identifier. */
public abstract class AbstractDOMRootNode<T extends AbstractDOMRootNode<T>> extends AbstractDOMNode {

    private transient Map<String, AbstractDOMNode> namespace;

    /** Every node of the tree, the root first. */
    public Iterator<AbstractDOMNode> getTreeIterator() {
        return IteratorUtil.getTreeIterator(this, node -> node.getChildren().iterator());
    }

    /** Registers the nodes' identifiers again, as after reading the tree from a stream. */
    public void initNameSpace() {
        namespace = new HashMap<>();
        getTreeIterator().forEachRemaining(node -> namespace.put(node.getIdentifierPrefix() + node.getIdentifier(), node));
    }

    private DOMLanguage selectedLanguage = DOMLanguage.GERMAN;
    private java.util.List<DOMLanguage> availableLanguages;

    public DOMLanguage getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(DOMLanguage language, com.calnolio.lisa.application.viewconfig.AppFrameViewConfig viewConfig) {
        this.selectedLanguage = language;
    }

    /** The languages the model has names in; German where none is set. */
    public java.util.List<DOMLanguage> getAvailableLanguages() {
        return availableLanguages == null ? java.util.List.of(DOMLanguage.GERMAN) : availableLanguages;
    }

    /** The language the user chose last for this model (the stand-in keeps the selected one). */
    public void initSelectedLanguageFromAppFrameViewConfig(com.calnolio.lisa.application.viewconfig.AppFrameViewConfig viewConfig) {
    }

    public void initSelectedDOMLabelFromAppFrameViewConfig(com.calnolio.lisa.application.viewconfig.AppFrameViewConfig viewConfig) {
    }

    /** The label set shown: the selected language's. */
    public DOMLanguage getSelectedDOMLabel() {
        return selectedLanguage;
    }

    /** The node of the DOM with the element id, null for none. */
    public AbstractDOMNode findNode(ln.base_data.other.UUID elementID) {
        java.util.Iterator<AbstractDOMNode> nodes = ln.base_util.IteratorUtil.getTreeIterator(new IteratorTree(this));
        while (nodes.hasNext()) {
            AbstractDOMNode node = nodes.next();
            if (elementID.equals(node.getElementID())) {
                return node;
            }
        }
        return null;
    }

    /** Sets the languages of the labels, the first one selected. */
    public void setAvailableLanguages(com.calnolio.common.dom.base.DOMExecutionContext context, java.util.List<DOMLanguage> languages) {
        availableLanguages = new java.util.ArrayList<>(languages);
        if (!languages.isEmpty()) {
            selectedLanguage = languages.get(0);
        }
    }
}
