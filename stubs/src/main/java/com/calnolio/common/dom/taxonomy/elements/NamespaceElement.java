// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** An XML namespace that elements of a taxonomy are written in: prefix, URI and schema location. */
public class NamespaceElement extends AbstractDOMNode implements HttpOutputTaxonomyNode {

    public String getPrefix() {
        return property("keyPrefix", "");
    }

    public String getNamespace() {
        return property("keyNamespace", "");
    }

    public String getSchemaLocation() {
        return property("keySchemaLocation", "");
    }

    /** Whether the account values (lists of accounts) are written in this namespace. */
    public boolean isUseNamespaceForAccountPerValue() {
        return property("keyUseNamespaceForAccountPerValue", false);
    }

    /** The namespace the node names, else that of the nearest node above that names one; null for none. */
    static NamespaceElement of(AbstractDOMNode node) {
        for (AbstractDOMNode n = node; n != null; n = n.getParent()) {
            Object namespace = n.getEditController().getValue(null, "keyNamespaceElement");
            if (namespace instanceof NamespaceElement) {
                return (NamespaceElement) namespace;
            }
        }
        return null;
    }
}
