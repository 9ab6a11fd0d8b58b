/*
 * Keeps the root export tree nodes of reconciliation elements in insertion order and answers
 * queries over them. collectActive walks each root's subtree depth-first, parent before children,
 * and gathers nodes that have a detail outline. findFirst asks each root in turn for a matching
 * leaf, and containsKey compares only the roots' account keys.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ln.base_data.other.UUID;

/**
 * A list of root export tree nodes for reconciliation elements.
 */
class ReconciliationNodeList {

    private final List<GroupedExportTreeNode> nodes = new ArrayList<>();

    void addNode(GroupedExportTreeNode node) {
        // Only parentless nodes are accepted, because the list holds roots only.
        assert node.getParent() == null;
        this.nodes.add(node);
    }

    /**
     * Returns the live list, not a copy.
     */
    List<GroupedExportTreeNode> getNodes() {
        return this.nodes;
    }

    List<GroupedExportTreeNode> collectActive(TaxonomyDependencyCache cache) {
        ArrayList<GroupedExportTreeNode> result = new ArrayList<>();

        for (GroupedExportTreeNode node : this.nodes) {
            collectRecursive(cache, node, result);
        }

        return result;
    }

    /**
     * Returns the first non-null match found by the root nodes, or null.
     */
    GroupedExportTreeNode findFirst(TaxonomyDependencyCache cache, Set<UUID> excludeDetails) {
        for (GroupedExportTreeNode node : this.nodes) {
            // Roots are tried in insertion order; the search inside each root is done by the node
            // itself.
            GroupedExportTreeNode match = node.findLeafWithoutDetailOutline(cache, excludeDetails);
            if (match != null) {
                return match;
            }
        }

        return null;
    }

    boolean containsKey(AccountChildKey key) {
        for (GroupedExportTreeNode node : this.nodes) {
            // Only root keys are compared; keys of descendants are not searched.
            if (node.getAccountChildKey().equals(key)) {
                return true;
            }
        }

        return false;
    }

    private void collectRecursive(TaxonomyDependencyCache cache, GroupedExportTreeNode node, List<GroupedExportTreeNode> result) {
        if (node.hasDetailOutline(cache)) {
            result.add(node);
        }

        // Children are visited whether or not the node itself matched.
        for (GroupedExportTreeNode child : node.getChildren()) {
            collectRecursive(cache, child, result);
        }
    }
}
