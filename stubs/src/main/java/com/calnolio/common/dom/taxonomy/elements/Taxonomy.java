// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMRootNode;

/** The report structure: containers, concepts, cubes, tables, dimensions and reconciliations. */
public class Taxonomy extends com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode<Taxonomy> implements HttpOutputTaxonomyNode {

    private <T> java.util.List<T> all(Class<T> type) {
        java.util.List<T> result = new java.util.ArrayList<>();
        getTreeIterator().forEachRemaining(node -> {
            if (type.isInstance(node)) {
                result.add(type.cast(node));
            }
        });
        return result;
    }

    public ReconciliationRootElement getReconciliationRoot() {
        return getChildByClassType(ReconciliationRootElement.class);
    }

    public EnumRootElement getEnumRootElement() {
        return getChildByClassType(EnumRootElement.class);
    }

    /** The root of the concepts; null in a taxonomy without one. */
    public ConceptRootElement getRootElementUI() {
        return getChildByClassType(ConceptRootElement.class);
    }

    public java.util.List<ChoiceElement> getAllChoiceElements() {
        return all(ChoiceElement.class);
    }

    public java.util.Set<DimensionElement> getAllDimensionElements() {
        return new java.util.LinkedHashSet<>(all(DimensionElement.class));
    }

    public java.util.Set<DimensionElementElement> getAllDimensionElementElements() {
        return new java.util.LinkedHashSet<>(all(DimensionElementElement.class));
    }

    public java.util.Map<ln.base_data.other.UUID, TableElement> getAllTableElements() {
        java.util.Map<ln.base_data.other.UUID, TableElement> tables = new java.util.LinkedHashMap<>();
        all(TableElement.class).forEach(t -> tables.put(t.getElementID(), t));
        return tables;
    }

    /** The concepts that are input fields, by id. */
    public java.util.Map<ln.base_data.other.UUID, ConceptElement> getConceptFieldElementMap() {
        java.util.Map<ln.base_data.other.UUID, ConceptElement> concepts = new java.util.LinkedHashMap<>();
        all(ConceptElement.class).stream().filter(c -> c.getFieldType().isField()).forEach(c -> concepts.put(c.getElementID(), c));
        return concepts;
    }

    public java.util.Set<PartnerDimensionElementNode> createPartnerSet() {
        return new java.util.HashSet<>(all(PartnerDimensionElementNode.class));
    }

    /** The elements of the type at or below root; none where root is null. */
    public <T> java.util.List<T> getAllElements(com.calnolio.common.dom.base.node.AbstractDOMNode root, Class<T> type) {
        java.util.List<T> result = new java.util.ArrayList<>();
        if (root != null) {
            root.getTreeIterator().forEachRemaining(node -> {
                if (type.isInstance(node)) {
                    result.add(type.cast(node));
                }
            });
        }
        return result;
    }

    /** The root of the descriptions; null in a taxonomy without one. */
    public com.calnolio.common.dom.base.node.DOMDescriptionRootNode getDescriptionRoot() {
        return getChildByClassType(com.calnolio.common.dom.base.node.DOMDescriptionRootNode.class);
    }

    public RuleRootElement getRuleRoot() {
        return getChildByClassType(RuleRootElement.class);
    }

    /** The node with the id; null for none. */
    public com.calnolio.common.dom.base.node.AbstractDOMNode findNode(ln.base_data.other.UUID id) {
        for (java.util.Iterator<com.calnolio.common.dom.base.node.AbstractDOMNode> it = getTreeIterator(); it.hasNext();) {
            com.calnolio.common.dom.base.node.AbstractDOMNode node = it.next();
            if (node.getElementID().equals(id)) {
                return node;
            }
        }
        return null;
    }

    /** The first node with the identifier, null for none. */
    public com.calnolio.common.dom.base.node.AbstractDOMNode findNode(com.calnolio.common.dom.base.DOMExecutionContext context, String identifier) {
        for (java.util.Iterator<com.calnolio.common.dom.base.node.AbstractDOMNode> it = getTreeIterator(); it.hasNext(); ) {
            com.calnolio.common.dom.base.node.AbstractDOMNode node = it.next();
            if (identifier.equals(node.getIdentifier())) {
                return node;
            }
        }
        return null;
    }

    /** Whether the taxonomy is a group reporting one (else an e-balance one). */
    public boolean isGroupReporting() {
        return property("keyGroupReporting", true);
    }

    /** Whether a concept's value is sent in the e-balance's XBRL document. */
    public enum ConsiderFieldOnSend {
        SEND, SEND_IF_VALUE, SEND_WITH_LIST_OF_ACCOUNTS, DO_NOT_SEND
    }

    /** findNode, remembering the nodes found in the cache. */
    public com.calnolio.common.dom.base.node.AbstractDOMNode findNodeCached(ln.base_data.other.UUID id,
                                                                            java.util.Map<ln.base_data.other.UUID, com.calnolio.common.dom.base.node.AbstractDOMNode> cache) {
        return cache.computeIfAbsent(id, this::findNode);
    }

    public java.util.List<CubeElement> getAllCubeElements() {
        return all(CubeElement.class);
    }

    /** The dashboard components of the given types at or below root, in tree order. */
    @SafeVarargs
    public final java.util.List<AbstractTaxonomyDashboardComponentElement> getAllElements(com.calnolio.common.dom.base.node.AbstractDOMNode root,
                                                                                          Class<? extends AbstractTaxonomyDashboardComponentElement>... types) {
        java.util.List<AbstractTaxonomyDashboardComponentElement> result = new java.util.ArrayList<>();
        root.getTreeIterator().forEachRemaining(node -> {
            for (Class<? extends AbstractTaxonomyDashboardComponentElement> type : types) {
                if (type.isInstance(node)) {
                    result.add((AbstractTaxonomyDashboardComponentElement) node);
                    return;
                }
            }
        });
        return result;
    }

    /** The language the user chose for the application. */
    public void setLanguageFromProperties(com.calnolio.lisa.ui.UIContext context) {
        initSelectedLanguageFromAppFrameViewConfig(context.getAppFrameViewConfig());
    }
}
