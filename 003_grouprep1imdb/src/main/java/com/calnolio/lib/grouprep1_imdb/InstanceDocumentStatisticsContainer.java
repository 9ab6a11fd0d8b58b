/*
 * Serializable statistics snapshot for one instance document, filled completely in the
 * constructor, with getters that only read. It counts editor and watcher users for the collect
 * task, available data sources and the value entries of the document. countEntry walks each value
 * entry, recursing into multidimensional entries. It adds list sizes to one counter per entry
 * type, counts each top-level entry with values once as a filled field, and counts entries in
 * reconciliation when their key is in the imported data-source set.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AccountWithShareholderIDValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountPerTransactionValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerTransactionValueEntry;
import com.calnolio.summa.shared.SummaKeys;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * Holds information about an instance document.
 */
public class InstanceDocumentStatisticsContainer implements Serializable {
	private Name instanceDocumentName;
	private int filledFieldValues;
	private int entriesWithSingleItem;
	private int entriesWithValuePerAccount;
	private int entriesWithAccountWithShareholderID;
	private int entriesWithValuePerTransaction;
	private int entriesWithValuePerAccountPerTransaction;
	private int entriesWithSingleDocument;
	private int entriesInReconciliation;

	private int countDataSources;
	private int countEditorUsers;
	private int countWatcherUsers;

	/**
	 * importedDataSourceUUIDs is matched against the keys of the value-entry map. An entry whose
	 * key is in it adds to entriesInReconciliation, but only if it has values.
	 */
	public InstanceDocumentStatisticsContainer(@NotNull final AbstractInstanceDocument parent, @NotNull final Set<UUID> importedDataSourceUUIDs) {
		final InstanceDocumentCollection instanceDocumentCollection = parent.getInstanceDocumentCollection();

		this.countEditorUsers = parent.getUsers(
			SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.COLLECT,
			SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.EDITOR).size();
		this.countWatcherUsers = parent.getUsers(
			SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType.COLLECT,
			SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType.WATCHER).size();
		this.countDataSources = instanceDocumentCollection.getAvailableDataSourcesNumber(parent);

		final Map<UUID, InstanceDocumentValueEntry> valueEntries = parent.getValueEntryMap(instanceDocumentCollection);
		for (Map.Entry<UUID, InstanceDocumentValueEntry> entry : valueEntries.entrySet()) {
			final boolean isValueEntryInReadConflictModus = importedDataSourceUUIDs.contains(entry.getKey());
			// Passing true means only top-level entries count as filled fields. Components of
			// multidimensional entries pass false.
			countEntry(entry.getValue(), true, isValueEntryInReadConflictModus);
		}

		this.instanceDocumentName = parent.getName();
	}

	@NotNull
	public Name getInstanceDocumentName() {
		return instanceDocumentName;
	}

	public int getFilledFieldValues() {
		return filledFieldValues;
	}

	public int getEntriesWithSingleDocument() {
		return entriesWithSingleDocument;
	}

	public int getEntriesWithSingleItem() {
		return entriesWithSingleItem;
	}

	public int getEntriesWithValuePerAccount() {
		return entriesWithValuePerAccount;
	}

	public int getEntriesWithAccountWithShareholderID() {
		return entriesWithAccountWithShareholderID;
	}

	public int getEntriesWithValuePerTransaction() {
		return entriesWithValuePerTransaction;
	}

	public int getEntriesWithValuePerAccountPerTransaction() {
		return entriesWithValuePerAccountPerTransaction;
	}

	/**
	 * Sum of the six per-type detail counters, leaving out filled fields and reconciliation.
	 * Example: 2 single items plus 3 per-account rows gives 5.
	 */
	public int getSumEntriesWithDetailOutline() {
		return entriesWithSingleItem + entriesWithValuePerAccount + entriesWithAccountWithShareholderID +
			entriesWithValuePerTransaction + entriesWithValuePerAccountPerTransaction + entriesWithSingleDocument;
	}

	public int getCountEditorUsers() {
		return countEditorUsers;
	}

	public int getCountWatcherUsers() {
		return countWatcherUsers;
	}

	public int getCountDataSources() {
		return countDataSources;
	}

	public int getEntriesInReconciliation() {
		return entriesInReconciliation;
	}

	/**
	 * Returns whether the entry, or any of its components, holds values. Callers use this to
	 * decide on the filled-field and reconciliation counts.
	 */
	private boolean countEntry(final InstanceDocumentValueEntry valueEntry, final boolean countFieldWithValues, boolean valueEntryInEditReconciliationModus) {
		boolean valueEntryHasValues = false;

		if (valueEntry instanceof MultiDimensionalValueEntry) {
			final Collection<? extends InstanceDocumentValueEntry> componentValueEntries = ((MultiDimensionalValueEntry) valueEntry).getAllValueEntries();
			for (InstanceDocumentValueEntry valueEntryComponent : componentValueEntries) {
				// The non-short-circuit |= makes sure every component is counted even after one
				// has already reported values.
				valueEntryHasValues |= countEntry(valueEntryComponent, false, valueEntryInEditReconciliationModus);
			}
			// the components have already been counted for reconciliation
			valueEntryInEditReconciliationModus = false;

		} else if (valueEntry instanceof SingleItemValueEntry) {
			final List<SingleItemValueEntry.SingleItemEntry> singleItemEntryList = ((SingleItemValueEntry) valueEntry).getValueEntryList();
			// An empty list adds nothing and leaves the entry counted as having no values.
			// Example: 3 rows add 3 to entriesWithSingleItem. The branches below follow the same
			// rule.
			if (!singleItemEntryList.isEmpty()) {
				this.entriesWithSingleItem += singleItemEntryList.size();
				valueEntryHasValues = true;
			}

		} else if (valueEntry instanceof ValuePerAccountValueEntry) {
			final List<ValuePerAccountValueEntry.ValuePerAccountEntry> entryList = ((ValuePerAccountValueEntry) valueEntry).getValueEntryList();
			if (!entryList.isEmpty()) {
				this.entriesWithValuePerAccount += entryList.size();
				valueEntryHasValues = true;
			}

		} else if (valueEntry instanceof AccountWithShareholderIDValueEntry) {
			final List<AccountWithShareholderIDValueEntry.AccountWithShareholderIDEntry> entryList = ((AccountWithShareholderIDValueEntry) valueEntry).getValueEntryList();
			if (!entryList.isEmpty()) {
				this.entriesWithAccountWithShareholderID += entryList.size();
				valueEntryHasValues = true;
			}

		} else if (valueEntry instanceof ValuePerTransactionValueEntry) {
			final List<ValuePerTransactionValueEntry.ValuePerTransactionEntry> entryList = ((ValuePerTransactionValueEntry) valueEntry).getValuePerTransactionEntryList();
			if (!entryList.isEmpty()) {
				this.entriesWithValuePerTransaction += entryList.size();
				valueEntryHasValues = true;
			}

		} else if (valueEntry instanceof ValuePerAccountPerTransactionValueEntry) {
			final List<ValuePerAccountPerTransactionValueEntry.ValuePerAccountPerTransactionEntry> entryList = ((ValuePerAccountPerTransactionValueEntry) valueEntry)
				.getValuePerAccountPerTransactionEntryList();
			if (!entryList.isEmpty()) {
				this.entriesWithValuePerAccountPerTransaction += entryList.size();
				valueEntryHasValues = true;
			}
		} else if (valueEntry instanceof SingleDocumentValueEntry) {
			// Each container in the list counts as one single-document entry.
			final List<?> entryList = ((SingleDocumentValueEntry) valueEntry).getEntryValuePerTransactionCurrencyContainerList();
			if (!entryList.isEmpty()) {
				this.entriesWithSingleDocument += entryList.size();
				valueEntryHasValues = true;
			}
		} else {
			// Other entry types add to no detail counter and rely only on isEmpty.
			valueEntryHasValues = !valueEntry.isEmpty();
		}

		// Both the filled-field and reconciliation counts require the entry to have values.
		if (valueEntryHasValues) {
			if (countFieldWithValues) {
				this.filledFieldValues += 1;
			}
			if (valueEntryInEditReconciliationModus) {
				this.entriesInReconciliation += 1;
			}
		}

		return valueEntryHasValues;
	}
}
