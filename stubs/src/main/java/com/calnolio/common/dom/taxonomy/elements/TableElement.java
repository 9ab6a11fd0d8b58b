// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A table of a taxonomy. */
public class TableElement extends AbstractTaxonomyDashboardComponentElement implements FieldGroupHolder {

    public FieldGroupElement getFieldGroup() {
        return property("fieldGroupElement", null);
    }

    public java.util.List<com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement> getTableColumnElementList() {
        java.util.List<com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement> columns = new java.util.ArrayList<>();
        getTreeIterator().forEachRemaining(c -> {
            if (c instanceof com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement) {
                columns.add((com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement) c);
            }
        });
        return columns;
    }

    public java.util.Iterator<com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement> getColumnIterator() {
        return getTableColumnElementList().iterator();
    }

    public NamespaceElement getNamespaceElement() {
        return NamespaceElement.of(this);
    }

    @Override
    public void fillHTTPOutputMap(java.util.Map<String, String> httpOutputMap) {
        putHttpOutput(httpOutputMap, "FieldGroup", getFieldGroup(), "FieldNamespace", getNamespaceElement());
    }
}
