/*
 * Keeps an ordered list of UUID groups together with one lookup from UUID to DOM node. Each
 * addNodeGroup call appends its set and merges its nodes into the shared lookup, so a later group
 * replaces a node stored under the same UUID.
 */
package com.calnolio.lib.grouprep1_client.export.pdf;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;

class ExportNodeRegistry {
    private final List<Set<UUID>> nodeSets;
    private final Map<UUID, AbstractDOMNode> nodesById;

    ExportNodeRegistry() {
        this.nodeSets = new ArrayList<Set<UUID>>();
        this.nodesById = new HashMap<UUID, AbstractDOMNode>();
    }

    void addNodeGroup(final Set<UUID> set, final Map<UUID, AbstractDOMNode> map) {
        this.nodeSets.add(set);
        this.nodesById.putAll(map);
    }

    List<Set<UUID>> getNodeSets() {
        // Callers get a read-only view; new groups still show up through it.
        return Collections.unmodifiableList(this.nodeSets);
    }

    AbstractDOMNode getNode(final UUID uuid) {
        return this.nodesById.get(uuid);
    }
}
