/*
 * A mutable node of the grouped PDF export tree. It carries a name, a UUID set, an optional field
 * key and account child key, and two free slots, payload and label. Links are kept by the callers:
 * addChild and setParent each set one side only, so building a tree takes both calls.
 * findLeafWithoutDetailOutline searches a subtree breadth-first for a node by its UUID set and
 * uses the taxonomy cache to pass over concepts with a detail outline. containsChildWithKey tests
 * only the direct children for an account child key.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.other.UUID;

/**
 * Tree node for the export. The UUID set is copied on construction, so later changes to the
 * caller's set have no effect.
 */
class GroupedExportTreeNode {
    private final String name;
    private final Set<UUID> uuids;
    private final FieldKey fieldKey;
    /**
     * Unlike the field key, it can be replaced after construction through setAccountChildKey.
     */
    private AccountChildKey accountChildKey;
    private GroupedExportTreeNode parent;
    private final List<GroupedExportTreeNode> children;
    /**
     * Free slots that callers set and read; the node does nothing with them beyond copying them.
     */
    private Object payload;
    private String label;

    GroupedExportTreeNode(final String name, final GroupedExportTreeNode parent, final Set<UUID> set) {
        // Leaves both keys null, so such a node never reports a detail outline.
        this(name, parent, set, null, null);
    }

    GroupedExportTreeNode(final String name, final GroupedExportTreeNode parent, final Set<UUID> set, final FieldKey fieldKey, final AccountChildKey accountChildKey) {
        this.uuids = new HashSet<UUID>();
        this.children = new ArrayList<GroupedExportTreeNode>();
        this.name = name;
        this.parent = parent;
        // The set must not be null, because HashSet.addAll throws on a null collection.
        this.uuids.addAll(set);
        this.fieldKey = fieldKey;
        this.accountChildKey = accountChildKey;
    }

    /**
     * Copies data but not parent or children. The copy starts detached and empty.
     */
    GroupedExportTreeNode(final GroupedExportTreeNode source) {
        this.uuids = new HashSet<UUID>();
        this.children = new ArrayList<GroupedExportTreeNode>();
        this.name = source.name;
        this.uuids.addAll(source.uuids);
        this.fieldKey = source.fieldKey;
        this.accountChildKey = source.accountChildKey;
        // The payload is copied as a reference, so the original and the copy share the same
        // object.
        this.payload = source.payload;
        this.label = source.label;
    }

    /**
     * Does not set the child's parent, so callers use setParent for that.
     */
    void addChild(final GroupedExportTreeNode child) {
        this.children.add(child);
    }

    /**
     * Returns the live list, so changes to it change this node.
     */
    List<GroupedExportTreeNode> getChildren() {
        return this.children;
    }

    Set<UUID> getUuids() {
        // The view compares equal to any set with the same elements, which the set test in
        // findLeafWithoutDetailOutline relies on.
        return Collections.unmodifiableSet(this.uuids);
    }

    void setParent(final GroupedExportTreeNode parent) {
        this.parent = parent;
    }

    GroupedExportTreeNode getParent() {
        return this.parent;
    }

    String getName() {
        return this.name;
    }

    FieldKey getFieldKey() {
        return this.fieldKey;
    }

    AccountChildKey getAccountChildKey() {
        return this.accountChildKey;
    }

    void setAccountChildKey(final AccountChildKey accountChildKey) {
        this.accountChildKey = accountChildKey;
    }

    /**
     * True only with a field key whose concept has a detail outline other than NONE.
     */
    boolean hasDetailOutline(final TaxonomyDependencyCache taxonomyDependencyCache) {
        // The concept is looked up through the cache twice, and a null detail outline counts the
        // same as NONE.
        return this.fieldKey != null && this.fieldKey.getConceptElement(taxonomyDependencyCache).getDetailOutline() != null && this.fieldKey.getConceptElement(taxonomyDependencyCache).getDetailOutline() != DetailOutlineEnum.NONE;
    }

    void setPayload(final Object payload) {
        this.payload = payload;
    }

    Object getPayload() {
        return this.payload;
    }

    void setLabel(final String label) {
        this.label = label;
    }

    String getLabel() {
        return this.label;
    }

    /**
     * Returns the shallowest match, which may be this node, or null. Sets are compared by
     * equality, so an empty set matches nodes without UUIDs.
     */
    GroupedExportTreeNode findLeafWithoutDetailOutline(final TaxonomyDependencyCache taxonomyDependencyCache, final Set<UUID> set) {
        // breadth-first search for a node with exactly these UUIDs and no detail outline
        final Deque<GroupedExportTreeNode> arrayDeque = new ArrayDeque<GroupedExportTreeNode>();
        arrayDeque.add(this);
        while (!arrayDeque.isEmpty()) {
            final GroupedExportTreeNode node = arrayDeque.remove();
            // Both tests must hold: a node with the right UUIDs but a detail outline is passed
            // over, and its children are searched.
            if (node.getUuids().equals(set) && !node.hasDetailOutline(taxonomyDependencyCache)) {
                return node;
            }
            // Children join the end of the queue, so all nodes of one depth are checked before the
            // next depth.
            arrayDeque.addAll(node.getChildren());
        }
        return null;
    }

    /**
     * Checks only direct children, comparing each child's key with equals.
     */
    boolean containsChildWithKey(final AccountChildKey accountChildKey) {
        for (final GroupedExportTreeNode child : this.children) {
            // Children without a key are skipped. equals is called on the child's key, so a null
            // argument matches no child.
            if (child.getAccountChildKey() != null && child.getAccountChildKey().equals(accountChildKey)) {
                return true;
            }
        }
        return false;
    }
}
