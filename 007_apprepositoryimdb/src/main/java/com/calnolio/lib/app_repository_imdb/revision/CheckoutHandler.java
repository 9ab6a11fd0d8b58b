package com.calnolio.lib.app_repository_imdb.revision;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.lib.app_repository_imdb.revision.change.Change;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UUID;

/**
 * A {@link CheckoutHandler} transforms a sequence of model change events into a checkout object.
 */
public interface CheckoutHandler<T> {

	/**
	 * Sets the children of an object.
	 *
	 * @param uuid
	 * 		Identifier of the object
	 * @param children
	 * 		Identifiers of the children
	 */
	void setChildrenMapping(UUID uuid, Iterable<UUID> children);

	/**
	 * Initializes the dependencies of an object, i.e. the objects it references.
	 *
	 * @param uuid
	 * 		Identifier of the object
	 * @param newDependencies
	 * 		Identifiers of the referenced objects
	 */
	default void initDependencies(UUID uuid, RSet<UUID> newDependencies) {
		// This is an update with an empty removal set, so an implementation's checks on added
		// dependencies apply here too.
		updateDependencies(uuid, ISet.of(), newDependencies);
	}

	/**
	 * Notifies the {@link CheckoutHandler} about a dependency change within the
	 * - parent / child relationships
	 * - graph relationships
	 *
	 * @param uuid
	 * 		the UUID of the node having the dependency change
	 * @param removedDependencies
	 * 		the removed target UUIDs - must be valid
	 * @param newDependencies
	 * 		the newly referenced or added target UUIDs - must be valid
	 */
	void updateDependencies(UUID uuid, RSet<UUID> removedDependencies, RSet<UUID> newDependencies);

	/**
	 * Initializes the {@link CheckoutHandler} with the initial properties of a node.
	 *
	 * @param uuid
	 * 		uuid of the object integrating its properties map
	 * @param initialProperties
	 * 		actual property map
	 */
	void initProperties(UUID uuid, Map<String, Data> initialProperties);

	/**
	 * Replaces the property map of the object with the given identifier.
	 * Use {@link CheckoutHandler#updateProperties(UUID, RMap, RMap, RList)} to correctly apply partial
	 * changes including additions as well as removals.
	 *
	 * @param uuid
	 * 		identifier of the object integrating the property map
	 * @param changedProperties
	 * 		fully updated property map
	 */
	@Deprecated
	void updateProperties(UUID uuid, RMap<String, Data> changedProperties);

	/**
	 * Updates the property map of the object with the given identifier.
	 *
	 * @param uuid
	 * 		identifier of the object integrating the property map
	 * @param changedProperties
	 * 		Property map with changed entries
	 * @param newProperties
	 * 		Property map with new entries
	 * @param removedKeys
	 * 		Keys of the removed entries
	 */
	void updateProperties(UUID uuid, RMap<String, Data> changedProperties, RMap<String, Data> newProperties,
						  RList<String> removedKeys);

	/**
	 * Returns the property map used for the creation of the checkout.
	 *
	 * @param uuid
	 * 		identifier of the object integrating the property map
	 * @return property map associated with the given identifier
	 */
	Map<String, Data> getProperties(UUID uuid);

	/**
	 * Notifies the {@link CheckoutHandler} about a removed object.
	 *
	 * @param uuid
	 * 		the UUID of the removed object
	 */
	void removeChip(UUID uuid);

	/**
	 * Notifies the {@link CheckoutHandler} about a newly added object.
	 *
	 * @param uuid
	 * 		the UUID of the newly added object
	 */
	void addChip(UUID uuid, int revisionID);

	/**
	 * Builds the checkout rooted at the given object from the state collected through the other
	 * callbacks.
	 */
	T createCheckout(UUID uuid);

	/**
	 * Size measure of the collected state; the IDE implementation returns a rough byte estimate.
	 */
	long getEntrySize();

	/**
	 * Notifies the {@link CheckoutHandler} about a change.
	 *
	 * @param change
	 * 		the visited change
	 */
	void visitChange(final Change<?> change);

}
