/*
 * Indexes a taxonomy's elements for lookup by name and by ID, and ships that index as gzipped Java
 * serialization. The constructor walks the taxonomy tree once, sorting each node into lists or
 * maps by type and recording every node's complete identifier (prefix plus identifier) in a
 * reverse map. getByteArray serializes and zips the whole object. createTaxonomyCache unzips and
 * deserializes it, then re-initializes the namespace of the DOM root reached through the dimension
 * root element. Getters hand out read-only wrappers over the internal collections.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;
import ln.base_io_old.util.filehandling.FileSupport;

import org.eclipse.collections.impl.list.mutable.FastList;
import org.eclipse.collections.impl.list.mutable.UnmodifiableMutableList;
import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.eclipse.collections.impl.map.mutable.UnmodifiableMutableMap;

/**
 * TaxonomyCache holds Taxonomy Elements that are cached in the client.
 */
public class TaxonomyCache implements Serializable {

	/**
	 * All concepts, in tree order.
	 */
	private final List<ConceptElement> conceptElementCache = new FastList<>();
	/**
	 * Holds only concepts whose field type is a field, keyed by element ID.
	 */
	private final Map<UUID, ConceptElement> inputFieldElementCacheMap = new UnifiedMap<>(); // Concept Element UUID to input field Concept Element
	private final List<CubeElement> cubeElementCache = new FastList<>();

	/**
	 * Keys are prefix plus identifier; a later concept with the same complete identifier replaces
	 * the earlier one.
	 */
	private final Map<String, ConceptElement> completeIdentifierToConceptElementCacheMap = new UnifiedMap<>(); // Navigation for name based element search
	private final Map<AbstractDOMNode, String> identifierHolderToCompleteIdentifierCacheMap = new UnifiedMap<>(); // Reverse navigation for name based element search
	private final Map<String, TableElement> identifierToTableElementCache = new UnifiedMap<>();
	private final Map<UUID, TableColumnElement> uuidToTableColumnElementMap = new UnifiedMap<>();
	private final DimensionRootElement dimensionRootElement;

	/**
	 * Reverses getByteArray: gunzip, deserialize, then re-initialize the namespace. Any failure,
	 * including a stream that holds another type and fails the cast, is rethrown as an
	 * IllegalStateException wrapping the cause.
	 */
	public static TaxonomyCache createTaxonomyCache(byte[] cacheBytes) {
		try {
			byte[] tmpBytes = FileSupport.gUnzip(cacheBytes);
			try (ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(tmpBytes))) {
				final TaxonomyCache taxonomyCache = (TaxonomyCache) objectInputStream.readObject();
				taxonomyCache.initializeNameSpace();
				return taxonomyCache;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public TaxonomyCache(Taxonomy taxonomy) {
		Iterator<AbstractDOMNode> taxonomyTreeIterator = taxonomy.getTreeIterator();

		while (taxonomyTreeIterator.hasNext()) {
			final AbstractDOMNode node = taxonomyTreeIterator.next();
			if (node instanceof ConceptElement) {
				ConceptElement cachedConceptElement = (ConceptElement) node;

				try {
					// Name based access
					conceptElementCache.add(cachedConceptElement);
					// Every concept goes into the list and the identifier map; only field concepts
					// also go into the input field map.
					completeIdentifierToConceptElementCacheMap.put(cachedConceptElement.getIdentifierPrefix() + cachedConceptElement.getIdentifier(), cachedConceptElement);

					if (cachedConceptElement.getFieldType().isField()) {
						// do not add text nodes
						inputFieldElementCacheMap.put(node.getElementID(), cachedConceptElement);
					}

				} catch (IllegalStateException ex) {
					throw passThroughIllegalState(ex);
				}

			} else {

				try {
					if (node instanceof CubeElement) {
						cubeElementCache.add((CubeElement) node);
					} else if (node instanceof TableElement) { // the element cache for tables, columns ..
						TableElement cachedTable = (TableElement) node;
						identifierToTableElementCache.put(cachedTable.getIdentifierPrefix() + cachedTable.getIdentifier(), cachedTable);

					} else if (node instanceof TableColumnElement) {
						TableColumnElement cachedTable = (TableColumnElement) node;
						uuidToTableColumnElementMap.put(cachedTable.getUUID(), cachedTable);
					}
				} catch (IllegalStateException ex) {
					throw passThroughIllegalState(ex);
				}
			}
			// Runs for every node of any type, so this map covers the whole tree.
			identifierHolderToCompleteIdentifierCacheMap.put(node, node.getIdentifierPrefix() + node.getIdentifier());

		}
		// Taken directly from the taxonomy after the walk.
		dimensionRootElement = taxonomy.getChildByClassType(DimensionRootElement.class);
	}

	public List<ConceptElement> getConceptElementCache() {
		// A read-only view over the live list, not a copy.
		return UnmodifiableMutableList.of(conceptElementCache);
	}

	public Map<UUID, ConceptElement> getInputFieldElementCacheMap() {
		return UnmodifiableMutableMap.of(inputFieldElementCacheMap);
	}

	public List<CubeElement> getCubeElementCache() {
		return UnmodifiableMutableList.of(cubeElementCache);
	}

	public Map<String, TableElement> getIdentifierToTableElementCache() {
		return UnmodifiableMutableMap.of(identifierToTableElementCache);
	}

	public Map<String, ConceptElement> getCompleteIdentifierToConceptElementCacheMap() {
		return UnmodifiableMutableMap.of(completeIdentifierToConceptElementCacheMap);
	}

	public Map<AbstractDOMNode, String> getIdentifierHolderToCompleteIdentifierCacheMap() {
		return UnmodifiableMutableMap.of(identifierHolderToCompleteIdentifierCacheMap);
	}

	public Map<UUID, TableColumnElement> getUuidToTableColumnElementMap() {
		return UnmodifiableMutableMap.of(uuidToTableColumnElementMap);
	}

	public DimensionRootElement getDimensionRootElement() {
		return dimensionRootElement;
	}

	/**
	 * Serializes this whole object, including the DOM elements it references, and gzips the bytes;
	 * failures come out as IllegalStateException.
	 */
	public byte[] getByteArray() {
		try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream)) {
			objectOutputStream.writeObject(this);
			objectOutputStream.flush();
			return FileSupport.gZip(byteArrayOutputStream.toByteArray());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void initializeNameSpace() {
		this.dimensionRootElement.getDOMRootNode().initNameSpace();
	}

	/**
	 * Returns its argument unchanged, so the catch blocks rethrow the same exception.
	 */
	private static IllegalStateException passThroughIllegalState(IllegalStateException ex) {
		return ex;
	}
}
