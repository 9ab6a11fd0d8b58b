/*
 * Holds one row of the concept merge table: the concept, its incoming and own values with optional
 * text, and the dimension elements named by a list of ids. The ids are resolved once at
 * construction through the dependency cache and kept in a map keyed by each element's parent
 * dimension. The nested empty subclass uses the private constructor, which gives index 0, no
 * source, Name.NIL, a null concept and null values.
 */
package com.calnolio.lib.grouprep1_client.editdialog.merge;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConceptMergeRow extends MergeRow {

	static class EmptyConceptMergeRow extends ConceptMergeRow {

	}

	private final @Nullable ConceptElement concept;
	/**
	 * Filled only in the constructor. A dimension not covered by any id gives null from
	 * findElement.
	 */
	private final Map<DimensionElement, DimensionElementElementInterface> elementsByDimension = new HashMap<>();
	private final List<UUID> uuids;
	private final @Nullable Object newValue;
	private final @Nullable Object ownValue;
	private @Nullable String newText;
	private @Nullable String ownText;

	ConceptMergeRow(int index, @NotNull ConceptElement concept, @NotNull ValueSource source, @NotNull Name name,
	                @NotNull List<UUID> uuids, @Nullable Object newValue, @Nullable String newText,
	                @Nullable Object ownValue, @Nullable String ownText, TaxonomyDependencyCache cache) {
		super(index, source, name);
		assert index > 0;
		this.concept = concept;
		// This is a read-only view of the caller's list, not a copy, so later changes to that list
		// show through.
		this.uuids = Collections.unmodifiableList(uuids);
		this.newValue = newValue;
		this.newText = newText;
		this.ownValue = ownValue;
		this.ownText = ownText;
		for (UUID uuid : uuids) {
			DimensionElementElementInterface element = (DimensionElementElementInterface) cache.getElement(uuid);
			assert element != null;
			// When two ids resolve to elements with the same parent dimension, only the later
			// element stays in the map.
			elementsByDimension.put(element.getParentDimension(), element);
		}
	}

	private ConceptMergeRow() {
		super(0, null, Name.NIL);
		this.concept = null;
		this.uuids = Collections.emptyList();
		this.newValue = null;
		this.ownValue = null;
	}

	@Nullable ConceptElement getConcept() {
		return concept;
	}

	List<UUID> getUuids() {
		return uuids;
	}

	@Nullable CubeElement getCube() {
		return concept == null ? null : concept.getParentCube();
	}

	@Nullable DimensionElementElementInterface findElement(DimensionElement dimension) {
		return elementsByDimension.get(dimension);
	}

	@Nullable Object getNewValue() {
		return newValue;
	}

	@Nullable String getNewText() {
		return newText;
	}

	@Nullable Object getOwnValue() {
		return ownValue;
	}

	@Nullable String getOwnText() {
		return ownText;
	}
}
