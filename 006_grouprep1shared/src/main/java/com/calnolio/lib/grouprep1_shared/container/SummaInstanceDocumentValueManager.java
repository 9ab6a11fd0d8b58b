/*
 * Extends InstanceDocumentValueManager with the transaction and local currencies, partner
 * translations and revision string of one instance document. The constructors pass values and
 * comments to the superclass and keep only the transaction currencies not hidden in the currency
 * dimension. They also copy the map from partner views to dimension element UUIDs and, last,
 * compute the IC-relevant concepts from the taxonomy. That translation map is read in both
 * directions: from UUID to object ID, to key the partner value entries, and from element to view.
 * fixDimensionKey rewrites the dimension keys of stored multi-dimensional entries in the
 * superclass's mutable value entry map.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionReconciliationRestrictionContainer;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionElementNode;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentComment;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import ln.base_data.other.UUID;

import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.jetbrains.annotations.Nullable;

public class SummaInstanceDocumentValueManager extends InstanceDocumentValueManager {

	/**
	 * Filled only by the constructor, in input order, and exposed read-only.
	 */
	private final List<InstanceDocumentCurrency> transactionCurrencies = new ArrayList<>();

	private final InstanceDocumentCurrency localCurrency;

	/**
	 * Maps each partner view to its partner dimension element UUID; reverse lookups scan it
	 * linearly.
	 */
	private Map<IdentifiableView, UUID> dimensionElementUUIDTranslationMap;

	private String revisionString;

	public SummaInstanceDocumentValueManager(    ValueManagerCreationContainer entries, boolean readOnly, long version, long editVersion,
			boolean showUndeletedElements, Taxonomy taxonomy) {

		// Unpacks the creation container: its translation map becomes the partner UUID map, and
		// its partner dimension element UUID becomes the selected partner element.
		this(readOnly, new TaxonomyDependencyCache(taxonomy), entries.getValueEntryMap(), entries.getTranslationMap(), entries.getCommentMap(), entries.getTransactionCurrencies(),
				entries.getSelectedLocalCurrency(), entries.getPartnerDimensionElementUUID(), entries.getTableValueEntryMap(), entries.isICDataCollected(),
				entries.isICDataAdjustmentCompleted(), version, editVersion, entries.isHasWritePermissionForWorkspace(), showUndeletedElements, taxonomy, entries.getRevisionString());
	}

	public SummaInstanceDocumentValueManager(    boolean readOnly, TaxonomyDependencyCache taxonomyDependencyCache,
			Map<UUID, InstanceDocumentValueEntry> valueEntryMap, Map<IdentifiableView, UUID> partnerDimensionElementUUIDs, Map<FieldKey, InstanceDocumentComment> commentMap,
			List<? extends InstanceDocumentCurrency> transactionCurrencies, InstanceDocumentCurrency localCurrency, @Nullable UUID selectedPartnerDimensionElement,
			Map<UUID, List<TaxonomyTableValueRow>> tableValueEntryMap, boolean icDataCollected, boolean icDataAdjustmentCompleted, long version, long editTimestamp,
			boolean hasWritePermission, boolean showUndeletedElements, Taxonomy taxonomy, String revisionString) {

		super(readOnly, taxonomyDependencyCache, valueEntryMap, commentMap, selectedPartnerDimensionElement, tableValueEntryMap, icDataCollected, icDataAdjustmentCompleted,
				version, editTimestamp, hasWritePermission, showUndeletedElements);

		this.revisionString = revisionString;

		// keep only the transaction currencies that are not hidden
		for (InstanceDocumentCurrency transactionCurrency : transactionCurrencies) {
			try {
				// The hidden currency UUIDs are fetched again for each currency, and a currency
				// whose ID is among them is skipped.
				if (!getHiddenUUIDs(this.getTaxonomyCache().getCurrencyDimension()).contains(transactionCurrency.getCurrencyID())) {
					this.transactionCurrencies.add(transactionCurrency);
				}
			} catch (IllegalStateException ex) {
				// passThroughIllegalState returns its argument, so the same exception is rethrown
				// unchanged.
				throw passThroughIllegalState(ex);
			}
		}

		this.localCurrency = localCurrency;
		// A copy, so later changes to the caller's map don't reach this manager.
		this.dimensionElementUUIDTranslationMap = new UnifiedMap<>(partnerDimensionElementUUIDs);

		// calculate ic relevant concepts
		cacheTaxonomyICRelevantConceptElements(taxonomy);
	}

	public List<InstanceDocumentCurrency> getTransactionCurrencies() {
		return Collections.unmodifiableList(this.transactionCurrencies);
	}

	@Override
	public InstanceDocumentCurrency getLocalCurrency() {
		return this.localCurrency;
	}

	public Map<Long, List<List<UUID>>> getPartnerToSingleDimensionValueEntryMap(ConceptElement currentConceptElementCandidate, int dimensionIndex,
			List<DimensionReconciliationRestrictionContainer> dimensionReconciliationRestrictionContainers) {
		try {
			// An empty field returns an empty map before the dimension check, so an empty concept
			// without dimensions does not throw.
			if (read().isEmpty(this.createFieldKey(currentConceptElementCandidate))) {
				return Collections.emptyMap();
			}
		} catch (IllegalStateException ex) {
			throw passThroughIllegalState(ex);
		}

		// A filled concept without dimensions cannot hold a multi-dimensional entry, so this case
		// is treated as an inconsistent state.
		if (currentConceptElementCandidate.getDimensionList().size() == 0) {
			throw new IllegalStateException("snh - value entry is not from type MultiDimensionalValueEntry");
		}

		Map<UUID, List<List<UUID>>> resultFromSuperClass = getPartnerDimensionToValueEntryMap(this.createFieldKey(currentConceptElementCandidate), dimensionIndex,
				dimensionReconciliationRestrictionContainers);
		Map<Long, List<List<UUID>>> result = new UnifiedMap<>();

		for (Map.Entry<UUID, List<List<UUID>>> entry : resultFromSuperClass.entrySet()) {
			// Each partner dimension element UUID is translated back to the partner's object ID by
			// scanning the translation map. Partners without a translation are dropped. If two
			// UUIDs resolve to the same ID, the later one in iteration order replaces the earlier.
			Long partnerEnterpriseID = findObjectIDForUUID(entry.getKey());

			try {
				if (partnerEnterpriseID != null) {
					result.put(partnerEnterpriseID, entry.getValue());
				}
			} catch (IllegalStateException ex) {
				throw passThroughIllegalState(ex);
			}
		}

		return result;
	}

	public Map<IdentifiableView, UUID> getDimensionElementUUIDTranslationMap() {
		return Collections.unmodifiableMap(this.dimensionElementUUIDTranslationMap);
	}

	public void fixDimensionKey(Set<ConceptElement> changedMultiDimConcepts, BiFunction<ConceptElement, UUID, UUID> getNewDimensionKeyElementUUIDMap) {
		// Writes to this map change the manager's stored entries directly.
		Map<UUID, InstanceDocumentValueEntry> valueEntryMap = this.getMutableValueEntryMap();

		for (ConceptElement conceptElement : changedMultiDimConcepts) {
			// check if multi dim value entry
			UUID elementID = conceptElement.getElementID();
			try {
				// A concept is skipped when its field is empty, it has no parent cube, its stored
				// entry is not multi-dimensional, or that entry holds no rows.
				if (read().isEmpty(this.createFieldKey(conceptElement))) {
					continue;
				}
			} catch (IllegalStateException ex) {
				throw passThroughIllegalState(ex);
			}

			if (conceptElement.getParentCube() == null) {
				continue;
			}

			InstanceDocumentValueEntry valueEntry = valueEntryMap.get(elementID);
			if (!(valueEntry instanceof MultiDimensionalValueEntry)) {
				continue;
			}
			MultiDimensionalValueEntry multiDimensionalEntry = (MultiDimensionalValueEntry) valueEntry;
			if (multiDimensionalEntry.isEmpty()) {
				continue;
			}

			List<InstanceDocumentEditorMultiDimEntry> removeList = new ArrayList<>();
			// Each row is rebuilt from its key list and value. Rows with a null value or a null
			// key part are recorded in removeList as a side effect of the lambda.
			List<InstanceDocumentEditorMultiDimEntry> collect = multiDimensionalEntry.getValueEntryList().stream().map(instanceDocumentValueEntryElement -> {
				List<UUID> dimensionKey = instanceDocumentValueEntryElement.getDimensionKey();
				// entries without a value are dropped
				if (instanceDocumentValueEntryElement.getValueEntry() != null) {
					for (int i = 0; i < dimensionKey.size(); i++) {
						try {
							// A null part marks the row for removal, but the loop goes on with the
							// remaining parts.
							if (dimensionKey.get(i) == null) {
								removeList.add(instanceDocumentValueEntryElement);
								continue;
							}
						} catch (IllegalStateException ex) {
							throw passThroughIllegalState(ex);
						}

						// replace the key part with the dimension of the fixed element uuid
						dimensionKey.set(i, this.getTaxonomyCache().getDimensionForElement(getNewDimensionKeyElementUUIDMap.apply(conceptElement, dimensionKey.get(i)))
								.getUUID());
					}
				} else {
					removeList.add(instanceDocumentValueEntryElement);
				}
				return new InstanceDocumentEditorMultiDimEntry(dimensionKey, instanceDocumentValueEntryElement.getValueEntry());
			}).collect(Collectors.toList());

			collect.removeAll(removeList);

			// The entry is replaced by a new one that holds the remaining rows and keeps the old
			// local currency decimal digits.
			valueEntryMap.put(elementID, new MultiDimensionalValueEntry(collect, multiDimensionalEntry.getLocalCurrencyDecimalDigits()));
		}
	}

	public String getRevisionString() {
		return this.revisionString;
	}

	public void setRevisionString(String revisionString) {
		this.revisionString = revisionString;
	}

	IdentifiableView findIdentifiableViewForElement(DimensionElementElement dimensionElementElement) {
		// Only partner dimension elements are looked up; any other element, or a partner element
		// absent from the map, yields null.
		if (dimensionElementElement instanceof PartnerDimensionElementNode) {
			for (Map.Entry<IdentifiableView, UUID> entry : this.dimensionElementUUIDTranslationMap.entrySet()) {
				try {
					if (entry.getValue().equals(dimensionElementElement.getElementID())) {
						return entry.getKey();
					}
				} catch (IllegalStateException ex) {
					throw passThroughIllegalState(ex);
				}
			}
		}

		return null;
	}

	private Long findObjectIDForUUID(UUID dimensionUUID) {
		for (Map.Entry<IdentifiableView, UUID> entry : this.dimensionElementUUIDTranslationMap.entrySet()) {
			try {
				if (entry.getValue().equals(dimensionUUID)) {
					// Returns the object ID of the first view whose UUID matches, or null when
					// none does.
					return entry.getKey().getObjectID();
				}
			} catch (IllegalStateException ex) {
				throw passThroughIllegalState(ex);
			}
		}
		return null;
	}

	/**
	 * Returns its argument unchanged so callers can write throw passThroughIllegalState(ex).
	 */
	private static IllegalStateException passThroughIllegalState(IllegalStateException ex) {
		return ex;
	}
}
