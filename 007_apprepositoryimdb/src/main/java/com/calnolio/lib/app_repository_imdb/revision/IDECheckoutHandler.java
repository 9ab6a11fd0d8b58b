/*
 * Builds an IDESerializedTree checkout from per-node state fed in through calls: an ordered
 * children list, a dependency set and a property map for each UUID. addChip creates an empty
 * property map and dependency set for a node; dependency updates and partial property updates do
 * nothing for a node that lacks them. setChildrenMapping and updateDependencies also mirror their
 * results into the node's properties as childrenList and referencingNodesSet, but only when a
 * property map already exists. For the mirror to appear, those calls must therefore come after
 * addChip or initProperties. createCheckout then walks the children lists from a root and copies
 * the properties of each node it reaches.
 */
package com.calnolio.lib.app_repository_imdb.revision;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lib.app_repository_imdb.revision.change.Change;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataSet;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_log.Logger;

public class IDECheckoutHandler implements CheckoutHandler<IDESerializedTree> {

	/**
	 * Only setChildrenMapping fills this map, and createCheckout follows it; removeChip deletes a
	 * node's own entry.
	 */
	private final Map<UUID, List<UUID>> childrenByNode = new HashMap<>();
	private final Map<UUID, Set<UUID>> dependenciesByNode = new HashMap<>();
	private final Map<UUID, Map<String, Data>> propertiesByNode = new HashMap<>();

	@Override
	public void setChildrenMapping(final UUID ownerIdentifier, final Iterable<UUID> children) {
		// Replaces any earlier list for the node. The JDK list drives traversal, and the built
		// list becomes the childrenList property. If the node has no property map yet,
		// childrenList is not written.
		List<UUID> childrenList = new ArrayList<>();
		IListBuilder childrenListBuilder = IListBuilder.of();
		for (UUID child : children) {
			childrenList.add(child);
			childrenListBuilder.inject(child);
		}
		childrenByNode.put(ownerIdentifier, childrenList);
		if (propertiesByNode.containsKey(ownerIdentifier)) {
			Map<String, Data> properties = propertiesByNode.get(ownerIdentifier);
			properties.put("childrenList", ReadableDataList.valueOf(childrenListBuilder.build()));
		}
	}

	@Override
	public void updateDependencies(
			final UUID ownerIdentifier,
			final RSet<UUID> removedDependencies,
			final RSet<UUID> newDependencies
	) {
		// A node that was never added with addChip is ignored silently.
		if (dependenciesByNode.containsKey(ownerIdentifier)) {
			Set<UUID> currentDependencies = dependenciesByNode.get(ownerIdentifier);
			// Both checks run before any mutation, so a rejected call leaves the set unchanged.
			// Example: current {A, B} with removed {C} throws "Illegal removed dependencies C".
			if (currentDependencies.size() < removedDependencies.size()
					|| !removedDependencies.allMatch(currentDependencies::contains)) {
				throw new IllegalArgumentException(
						"Illegal removed dependencies " + removedDependencies.filter(d -> !currentDependencies.contains(d)).toString(", ")
				);
			}
			if (newDependencies.anyMatch(currentDependencies::contains)) {
				throw new IllegalArgumentException(
						"Illegal added dependencies " + newDependencies.filter(currentDependencies::contains).toString(", ")
				);
			}
			// Removed IDs must be present and new IDs absent, so no ID can be in both sets, and
			// the order of these two steps does not change the result.
			removedDependencies.forEach(currentDependencies::remove);
			newDependencies.forEach(currentDependencies::add);
			// Stores a fresh copy of the set, so the property shows later changes only after
			// another update.
			if (propertiesByNode.containsKey(ownerIdentifier)) {
				Map<String, Data> properties = propertiesByNode.get(ownerIdentifier);
				properties.put(
						"referencingNodesSet",
						ReadableDataSet.valueOf(ISet.ofAll(JdkCollectionBridge.asYdkObjectIterable(currentDependencies)))
				);
			}
		}
	}

	@Override
	public void initProperties(UUID uuid, Map<String, Data> initialProperties) {
		// Merges into any existing map: keys given here overwrite existing ones, and other keys
		// stay.
		Map<String, Data> properties = propertiesByNode.get(uuid);
		if (properties == null) {
			properties = new HashMap<>();
			propertiesByNode.put(uuid, properties);
		}
		properties.putAll(initialProperties);
	}

	@Override
	public void updateProperties(UUID uuid, RMap<String, Data> newProperties) {
		Map<String, Data> properties = propertiesByNode.get(uuid);
		if (properties == null) {
			properties = new HashMap<>();
			propertiesByNode.put(uuid, properties);
		} else {
			properties.clear();
		}
		for (final String key : newProperties.keys()) {
			properties.put(key, newProperties.get(key));
		}
	}

	@Override
	public void updateProperties(
			final UUID uuid,
			RMap<String, Data> modifiedProperties,
			RMap<String, Data> newProperties,
			final RList<String> removedProperties
	) {
		// Unknown nodes are ignored. Example of the first check: current keys {a, b} with modified
		// {c} logs "Unknown changed properties c".
		if (propertiesByNode.containsKey(uuid)) {
			Map<String, Data> currentProperties = propertiesByNode.get(uuid);
			if (currentProperties.size() < modifiedProperties.size()
					|| !modifiedProperties.keys().allMatch(currentProperties::containsKey)) {
				Logger.fatal(
						Text.safeValueOf(
								"Illegal property change! Unknown changed properties " + modifiedProperties.keys().filter(k -> !currentProperties.containsKey(k)).toString(", ")
						)
				);
			}
			if (newProperties.keys().anyMatch(currentProperties::containsKey)) {
				Logger.fatal(
						Text.safeValueOf(
								"Illegal property change! Illegal removed properties " + newProperties.keys().filter(currentProperties::containsKey).toString(", ")
						)
				);
			}
			// Writes apply modified entries, then new entries, then removals, so a key that is
			// both added and listed as removed ends up absent.
			for (final String key : modifiedProperties.keys()) {
				currentProperties.put(key, modifiedProperties.get(key));
			}
			for (final String key : newProperties.keys()) {
				currentProperties.put(key, newProperties.get(key));
			}
			for (final String key : removedProperties) {
				currentProperties.remove(key);
			}
		}
	}

	@Override
	public Map<String, Data> getProperties(UUID uuid) {
		// Returns a read-only view rather than a copy, so it reflects later changes. Unknown nodes
		// throw, including nodes removed by removeChip.
		Map<String, Data> properties = propertiesByNode.get(uuid);
		if (properties == null) {
			throw new IllegalStateException("Chip with ID " + DisplayDataFormatContextManager.toDisplayString(uuid)
					+ " was not part of the branch!");
		} else {
			return Collections.unmodifiableMap(properties);
		}
	}

	@Override
	public void removeChip(final UUID uuid) {
		// Deletes only this node's own entries; its UUID stays in any parent's children list, and
		// a createCheckout that reaches it there throws.
		childrenByNode.remove(uuid);
		propertiesByNode.remove(uuid);
		dependenciesByNode.remove(uuid);
	}

	@Override
	public void addChip(final UUID uuid, final int revisionID) {
		// Overwrites any existing properties and dependencies with empty ones; the children list
		// is left as it was.
		propertiesByNode.put(uuid, new HashMap<>());
		dependenciesByNode.put(uuid, new HashSet<>());
	}

	@Override
	public IDESerializedTree createCheckout(UUID uuid) {
		// Breadth-first: the deque acts as a FIFO queue. Example: root R with children [A, B], and
		// A with [C], is visited R, A, B, C. Each property map is copied, so the tree shares no
		// map with this handler. Any node reached without properties, including the root, throws
		// IllegalUserActionException.
		Map<UUID, Map<String, Data>> allProperties = new HashMap<>();
		Deque<UUID> nodesToProcess = new ArrayDeque<>();
		nodesToProcess.add(uuid);
		while (!nodesToProcess.isEmpty()) {
			UUID nodeIdentifier = nodesToProcess.remove();
			Map<String, Data> properties = propertiesByNode.get(nodeIdentifier);
			if (properties == null) {
				throw new IllegalUserActionException(UIText.DE("Der angeforderte Knoten existiert in dieser Revision nicht!"));
			}
			allProperties.put(nodeIdentifier, new HashMap<>(properties));
			List<UUID> children = childrenByNode.get(nodeIdentifier);
			if (children != null) {
				nodesToProcess.addAll(children);
			}
		}
		return new IDESerializedTree(uuid, allProperties);
	}

	/**
	 * Example: 10 children mappings and 20 property maps give 10*12 + 20*500 = 10120.
	 */
	@Override
	public long getEntrySize() {
		// rough estimate: 12 bytes per children mapping, 500 bytes per property map
		return childrenByNode.size() * 12 + propertiesByNode.size() * 500;
	}

	/**
	 * Changes passed here leave the state untouched; all state comes from the other calls.
	 */
	@Override
	public void visitChange(final Change<?> change) {
		// Nothing to do
	}

}
