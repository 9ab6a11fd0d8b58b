/*
 * Represents the root chip of a serialized IDE tree. It is built from the root's property map and,
 * for non-head trees, from the revision last checked out. It can write itself back into a tree as
 * the root of a checkout whose children are a given set of modules, and it records those modules
 * as the checkout's original modules. stripProperties removes environment and class-name
 * translation entries that have no checkout node counterpart.
 */
package com.calnolio.lib.app_repository_imdb.ide;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.nodes.service.RootNodeIDENodeMetaInfoService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.UUID;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class RootChip extends DefaultIDEChip implements DefaultObjectGraphMember
{
	private static int fieldCount = 0;

	protected RootChip(Map<String, Data> properties)
	{
		super(properties, null);
	}

	public RootChip(IDESerializedTree idets, boolean isHead)
	{
		// The root's property map is looked up by the tree's root ID; the cast assumes string keys
		// and Data values.
		this((Map<String, Data>) idets.getSerializedProperties().get(idets.getRootID()));
		if (!isHead)
		{
			assert idets.getLocalRevisionMap() != null;
			// Non-head trees must have a local revision map; the root's entry there is taken as
			// the last checked out revision.
			this.setLastCheckedOutRevisionID((Integer) idets.getLocalRevisionMap().get(idets.getRootID()));
		}
	}


	public void addToCheckout(IDESerializedTree idets, Collection<UUID> modules)
	{
		assert idets.getLocalRevisionMap() != null;
		// The chip's properties are copied, so replacing childrenList does not change the chip
		// itself.
		Map<String, Data> newProperties = new HashMap<>(this.getProperties());
		newProperties.put("childrenList", ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(modules))));
		idets.getSerializedProperties().put(this.getChipID(), newProperties);
		// Must follow the put above, because setOriginalModules reads back the map stored under
		// this chip's ID and changes it in place.
		setOriginalModules(idets, modules);
		// The tree records the last revision that modified this chip as the root's local revision.
		idets.getLocalRevisionMap().put(this.getChipID(), this.getLastModifyingRevisionID());
	}

	/**
	 * Stores the list of modules belonging to the underlying checkout in the serialized properties of the chip.
	 */

	public void setOriginalModules(IDESerializedTree idets, Collection<UUID> modules)
	{
		Map<String, Data> newProperties = (Map<String, Data>) idets.getSerializedProperties().get(this.getChipID());
		newProperties.put("checkoutOriginalModules", ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(modules))));
	}

	/**
	 * Removes the properties that do not directly translate into values of a checkout node.
	 */
	public static void stripProperties(Map<String, Data> properties)
	{
		// Keys are gathered into a list before removal so the key set is not changed while it is
		// being streamed. For example, "javaEnvironmentX" is removed and "childrenList" is kept.
		properties.keySet().stream().filter(RootChip::isStrippedProperty).collect(Collectors.toList())
		        .forEach(properties::remove);
	}

	private static boolean isStrippedProperty(String key)
	{
		return key.startsWith("javaEnvironment") || key.startsWith("codeNodeToClassNameTranslation");
	}

	@NotNull
	@Override
	public NodeID getIDENodeMetaInfoID()
	{
		return RootNodeIDENodeMetaInfoService.NODE_ID_CHECKOUT_NODE;
	}

	/**
	 * Loads the chip instance from an external format.
	 *
	 * @param le
	 *            the initial load element
	 */
	protected RootChip(LNElement le)
	{
		super(le);
	}

	// --- NOT JAVA-GENERATED IMPLEMENTATION ----

	public RootChip(LogConstructorElement dummy)
	{
		super(dummy);
	}

	public RootChip(InstanceConstructorElement dummy)
	{
		super(dummy);
	}

}
