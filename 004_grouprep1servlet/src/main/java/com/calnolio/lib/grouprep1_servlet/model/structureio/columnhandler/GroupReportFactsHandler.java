/*
 * Reads and writes field and table values of report units for the group reporting and E-balance
 * books, inside the structure-IO column-handler framework. The static factories look up a book by
 * OID or attribute, checking the permission that is needed. A reading handler walks the book's
 * report units and emits one output row per value. A writing or deleting handler is driven by
 * column handlers that share one value manager per report unit through it. Changes stay in those
 * managers until finishWriting runs the registered finishers and stores each touched unit, all
 * against one taxonomy and dependency cache loaded lazily per handler.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentDataContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AbstractNumberValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.BooleanValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateTimeValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiLineTextValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultipleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.PercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleLineTextValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.TimeValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.AbstractTaxonomyElement;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentUtil;
import com.calnolio.lib.grouprep1_imdb.TaxonomyManager;
import com.calnolio.lib.grouprep1_shared.container.ReportUnitDataValidatorUtil;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.datawrapper.data.DataType;
import com.calnolio.lisa.datawrapper.data.DataTypes;
import com.calnolio.permission.SecurityManager;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.servlet.model.structureio.columnhandler.AttributableCache;
import com.calnolio.summa.servlet.model.structureio.columnhandler.FactsHandler;
import com.calnolio.summa.servlet.model.structureio.read.ReadFactsHandler;
import com.calnolio.summa.servlet.model.structureio.read.RowOutputHandler;
import com.calnolio.summa.servlet.web.action.ActionAccessRequest;
import com.calnolio.summa.servlet.web.action.LNActionException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DefaultDataFormatContext;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.imdb.locking.LockOwner;
import ln.imdb.util.LockManager;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Facts handler of the group reporting and E-balance books. A handler for writing or deleting
 * serves the report units of one book: it hands out one value manager per report unit, collects
 * the changes of all rows in them and stores the changed report units in finishWriting, after the
 * column handlers that apply their changes only at the end. A handler for reading writes the facts
 * of a book's report units as rows.
 */
public class GroupReportFactsHandler extends FactsHandler<AbstractTaxonomyElement> implements ReadFactsHandler {

	/**
	 * A column handler whose changes are applied only once all rows are handled.
	 */
	public interface ExecutionFinisher {
		void finishExecution();
	}

	/**
	 * Names of the fixed output columns; the dimension columns follow them in getColumnsForOutput.
	 */
	static final String REPORT_UNIT_ID_COLUMN = "ReportUnitID";
	static final String FIELD_ID_COLUMN = "FieldID";
	static final String VALUE_COLUMN = "Value";
	static final String TABLE_ID_COLUMN = "TableID";
	static final String COLUMN_ID_COLUMN = "ColumnID";
	static final String ROW_INDEX_COLUMN = "RowIndex";
	/**
	 * Prefix of the keys that createRows puts for dimension values, followed by the dimension's
	 * identifier.
	 */
	private static final String DIMENSION_PREFIX = "Dim_";

	/**
	 * Both factories set it; it is null in the temporary handler that findCollection builds, where
	 * it makes getAllIdentifiables search books. registerDocumentCollection fills it only while it
	 * is null.
	 */
	@Nullable
	private InstanceDocumentCollection collection;
	/**
	 * Lock identifier of the LockOwners this handler creates; null for reading handlers.
	 */
	private final String lockIdentifier;
	/**
	 * An empty set means every column.
	 */
	private final Set<String> requestedColumns;
	/**
	 * Finishers run in registration order at the start of finishWriting.
	 */
	private final List<ExecutionFinisher> executionFinishers = new ArrayList<>();
	/**
	 * One value manager per report unit, kept in first-use order for the handler's lifetime;
	 * reading fills it too.
	 */
	private final Map<AbstractInstanceDocument, SummaInstanceDocumentValueManager> valueManagers = new LinkedHashMap<>();
	/**
	 * The units whose managers finishWriting stores; as a set it stores a unit once, however often
	 * it is registered.
	 */
	private final Set<AbstractInstanceDocument> modifiedDocuments = new LinkedHashSet<>();
	/**
	 * Loaded on first use and then kept, so every value manager and the final store use the same
	 * taxonomy object.
	 */
	private Taxonomy taxonomy;
	private TaxonomyDependencyCache taxonomyDependencyCache;

	private GroupReportFactsHandler(@Nullable InstanceDocumentCollection collection, String lockIdentifier, Set<String> requestedColumns) {
		this.collection = collection;
		this.lockIdentifier = lockIdentifier;
		this.requestedColumns = requestedColumns;
	}

	/**
	 * The handler of the book that the id names: its OID, or the value of the attribute.
	 */
	@NotNull
	public static GroupReportFactsHandler createGroupReportFactsHandlerForWritingOrDeleting(@Nullable String attributable, String id, String lockIdentifier,
			@Nullable LockOwner userLock) throws LNActionException {
		// Requires write permission on the found book, and the handler starts with no requested
		// columns.
		return new GroupReportFactsHandler(findCollection(attributable, id, PermissionCheckType.WRITE), lockIdentifier, Set.of());
	}

	/**
	 * The handler that writes the facts of the book named by the request's parameters "id" and
	 * "id_attribute", in the requested columns (all where none or "*" is requested).
	 */
	@NotNull
	public static GroupReportFactsHandler createGroupReportFactsHandlerForReading(Set<String> columnList, ActionAccessRequest actionAccessRequest, String processName)
			throws LNActionException {
		InstanceDocumentCollection collection = findCollection(actionAccessRequest.getParameter("id_attribute"), actionAccessRequest.getParameter("id"),
				PermissionCheckType.READ);
		// A null list, or one that contains *, becomes the empty set, which getColumnsForOutput
		// takes as all columns; reading handlers get a null lock identifier.
		return new GroupReportFactsHandler(collection, null, columnList == null || columnList.contains("*") ? Set.of() : columnList);
	}

	private static InstanceDocumentCollection findCollection(String attributable, String id, PermissionCheckType type) throws LNActionException {
		// A temporary handler without a book makes getAllIdentifiables iterate all group reporting
		// and E-balance books, so the search matches books rather than report units.
		Identifiable found = new GroupReportFactsHandler(null, null, Set.of()).searchIdentifiableThrowException(attributable, id, type, new AttributableCache());
		// Anything other than a book, including an element of a book, is refused with an internal
		// error that names the id.
		if (!(found instanceof InstanceDocumentCollection)) {
			throw LNActionException.createInternalError(UIText.textDE("Das Objekt mit der ID '%1' ist keine Datenerfassungsmappe oder E-Bilanzmappe!")
					.param("%1", Text.safeValueOf(id)).build());
		}
		return (InstanceDocumentCollection) found;
	}

	@Override
	protected Iterator<? extends Identifiable> getAllIdentifiables() {
		// without a book the books themselves are searched, with one its report units
		return collection == null
				? SummaRoot.current().getSubModelRoot(TaxonomyManager.class).getAllInstanceDocumentCollectionIterator(TaxonomyWorkspaceType.GROUP_REPORTING,
						TaxonomyWorkspaceType.E_BALANCE)
				: collection.getInstanceDocumentIterator();
	}

	@Override
	protected AbstractTaxonomyElement checkAccessibility(Identifiable element, boolean forWriting) throws LNActionException {
		// Only book elements pass, and they are returned cast to AbstractTaxonomyElement.
		if (!(element instanceof AbstractTaxonomyElement)) {
			throw LNActionException.createInternalError(UIText.textDE("Das Objekt mit der OID '%1' ist kein Element einer Datenerfassungsmappe oder E-Bilanzmappe!")
					.param("%1", element.getObjectID()).build());
		}
		return (AbstractTaxonomyElement) element;
	}

	@Override
	protected void checkAccess(Identifiable element, AbstractTaxonomyElement accessible, PermissionCheckType type) throws LNActionException {
		// While checks are active, the user needs the tree permission on the element's tree OID;
		// the write flag is set only for WRITE checks, so every other type asks for the non-write
		// permission.
		if (isPermissionCheckActive()
				&& !SecurityManager.current().hasPermission(SarahPermissions.TreePermissions.create(accessible.getTreeOID(), type == PermissionCheckType.WRITE))) {
			throw LNActionException.createInternalError(UIText.textDE("Ihnen fehlt die Berechtigung f\u00fcr das Element '%1'!")
					.param("%1", accessible.getNameData()).build());
		}
	}

	// ---- writing and deleting

	void addDeleteColumnHandler(GroupReportDeleteFactsColumnHandler deleteColumnHandler) {
		// Delete column handlers apply their deletions when finishWriting runs them, before any
		// unit is stored.
		executionFinishers.add(deleteColumnHandler);
	}

	LockOwner createLockOwner(String userName) {
		// Pairs the user with this handler's lock identifier.
		return new LockOwner(userName, lockIdentifier, true);
	}

	/**
	 * Locks the book for the import; a book someone else holds a lock on is refused.
	 */
	void acquireLock(LockOwner userLock) throws LNActionException {
		try {
			// Locks by the book's object ID, so collection must be set; a LockingException becomes
			// an error naming the book, with the original as its cause.
			LockManager.current().lock(collection.getObjectID(), userLock);
		} catch (LockingException e) {
			throw LNActionException.createInternalError(UIText.textDE("Die Datenerfassungsmappe '%1' wird bereits bearbeitet!")
					.param("%1", collection.getName()).build(), e);
		}
	}

	void releaseLock(LockOwner userLock) {
		// A null owner is ignored; otherwise the book's lock held by that owner is released.
		if (userLock != null) {
			LockManager.current().unlock(collection.getObjectID(), userLock);
		}
	}

	/**
	 * Applies what the column handlers kept for the end, then stores the values of every report
	 * unit that rows changed; with updateTasks the report units' tasks follow.
	 */
	void finishWriting(boolean updateTasks) {
		// Finishers run before any unit is stored, so what they apply is part of the values stored
		// below.
		executionFinishers.forEach(ExecutionFinisher::finishExecution);
		for (AbstractInstanceDocument document : modifiedDocuments) {
			SummaInstanceDocumentValueManager valueManager = valueManagers.get(document);
			// A unit marked as modified but never given a value manager is skipped, since it has
			// no collected values to store.
			if (valueManager != null) {
				InstanceDocumentDataContainer values = valueManager.createContainerWithValueEntriesForPersistence(false);
				// The book's one taxonomy and dependency cache go into both taxonomy positions,
				// and the unit's IC-collected flag is passed back unchanged; updateTasks picks
				// CACHE_AND_SINGLE_TASK, otherwise NOTHING_TO_UPDATE is used.
				document.toPersistent(collection, getTaxonomy(), getTaxonomyDependencyCache(), getTaxonomy(), getTaxonomyDependencyCache(), values.getValueEntryMapForPersistence(),
						values.getTableValueEntryMapForPersistence(), values.getCommentsForPersistence(), true, document.isICDataCollected(),
						updateTasks ? AbstractInstanceDocument.UpdateType.CACHE_AND_SINGLE_TASK : AbstractInstanceDocument.UpdateType.NOTHING_TO_UPDATE, false);
			}
		}
	}

	@Nullable
	InstanceDocumentCollection getInstanceDocumentCollection() {
		return collection;
	}

	Iterator<AbstractInstanceDocument> getInstanceDocuments() {
		return collection.getInstanceDocumentIterator();
	}

	/** Where the handler has no book yet, the report unit's book becomes its book. */
	void registerDocumentCollection(AbstractInstanceDocument document) {
		// Only the first unit's book is taken; units registered later do not replace it.
		if (collection == null) {
			collection = InstanceDocumentUtil.getParentCollection(document);
		}
	}

	/** The rows write values of the report unit. */
	void registerDocument(AbstractInstanceDocument document) {
		// Records the unit for storing; its value manager is created separately, on first use.
		modifiedDocuments.add(document);
	}

	/** The rows delete values of the report unit from here on. */
	void startDocument(AbstractInstanceDocument document) {
		// Creates the unit's value manager now, before its rows run, so the deletions and
		// finishWriting all work on that one instance.
		getValueManager(document);
	}

	void markDocumentModified(AbstractInstanceDocument document) {
		modifiedDocuments.add(document);
	}

	/**
	 * The value manager of the report unit for this import: the same one for all rows, so that its
	 * changes are stored together at the end.
	 */
	SummaInstanceDocumentValueManager getValueManager(AbstractInstanceDocument document) {
		// computeIfAbsent builds the manager once per unit from the book, taxonomy and dependency
		// cache; later calls for the same unit, from writing rows or from createRows, return that
		// same manager.
		return valueManagers.computeIfAbsent(document, d -> d.getValueManager(collection, getTaxonomy(), getTaxonomyDependencyCache()));
	}

	Taxonomy getTaxonomy() {
		if (taxonomy == null) {
			// getOrLoadTaxonomy is called only once per handler; collection must already be set.
			taxonomy = collection.getOrLoadTaxonomy();
		}
		return taxonomy;
	}

	TaxonomyDependencyCache getTaxonomyDependencyCache() {
		if (taxonomyDependencyCache == null) {
			taxonomyDependencyCache = collection.getOrLoadTaxonomyDependencyCache();
		}
		return taxonomyDependencyCache;
	}

	TaxonomyCache getTaxonomyCache() {
		// Not cached here: every call asks the book again, and getColumnsForOutput, and so every
		// written row, makes that call.
		return collection.getOrLoadTaxonomyCache();
	}

	/**
	 * The dimensions of the book's cubes with the column that names their elements.
	 */
	Map<DimensionElement, String> getDimensions() {
		// The map's values are the dimension column names that are added to the output columns.
		return ReportUnitDataValidatorUtil.getDimensionColumnMap(getTaxonomyCache());
	}

	// ---- reading

	@Override
	public Map<String, DataType> getColumnsForOutput() {
		Map<String, DataType> columns = new LinkedHashMap<>();
		// The fixed columns come first in this order and the dimension columns after them;
		// LinkedHashMap keeps that order in the output.
		List<String> names = new ArrayList<>(List.of(REPORT_UNIT_ID_COLUMN, FIELD_ID_COLUMN, VALUE_COLUMN, TABLE_ID_COLUMN, COLUMN_ID_COLUMN, ROW_INDEX_COLUMN));
		names.addAll(getDimensions().values());
		for (String name : names) {
			// When columns are requested, only names in that set are output, and a requested name
			// that matches no column adds nothing.
			if (requestedColumns.isEmpty() || requestedColumns.contains(name)) {
				columns.put(name, DataTypes.VARCHAR_UNLIMITED);
			}
		}
		return columns;
	}

	/**
	 * One row per value of a field (per combination of dimension elements in a cube) and per cell
	 * of a table, report unit by report unit.
	 */
	@Override
	public void createRows(RowOutputHandler rowOutputHandler) {
		// The cache maps concept UUIDs to fields, and fields to their complete identifiers, which
		// become the FieldID values.
		TaxonomyCache cache = getTaxonomyCache();
		Map<AbstractDOMNode, String> completeIdentifiers = cache.getIdentifierHolderToCompleteIdentifierCacheMap();
		for (Iterator<AbstractInstanceDocument> it = getInstanceDocuments(); it.hasNext(); ) {
			AbstractInstanceDocument document = it.next();
			// Reading also goes through getValueManager, so each unit's manager is built once and
			// kept in valueManagers.
			SummaInstanceDocumentValueManager valueManager = getValueManager(document);
			var data = valueManager.createContainerWithValueEntriesForPersistence(false);
			for (Map.Entry<UUID, InstanceDocumentValueEntry> entry : data.getValueEntryMapForPersistence().entrySet()) {
				ConceptElement concept = cache.getInputFieldElementCacheMap().get(entry.getKey());
				// Values whose concept is not an input field in the cache produce no row.
				if (concept == null) {
					continue;
				}
				if (entry.getValue() instanceof MultiDimensionalValueEntry) {
					List<DimensionElement> dimensions = concept.getDimensionList();
					for (InstanceDocumentEditorMultiDimEntry combination : ((MultiDimensionalValueEntry) entry.getValue()).getValueEntryList()) {
						Map<String, String> values = new LinkedHashMap<>();
						// Dimensions and key elements are paired by position, stopping at the
						// shorter list. For dimensions D1 and D2 and a key of element IDs e1 and
						// e2, the row maps Dim_ plus D1's identifier to e1's identifier, and
						// likewise for D2. An element that its dimension does not offer gives a
						// null value.
						for (int i = 0; i < dimensions.size() && i < combination.getDimensionKey().size(); i++) {
							values.put(DIMENSION_PREFIX + dimensions.get(i).getIdentifier(), identifierOf(dimensions.get(i), combination.getDimensionKey().get(i)));
						}
						writeRow(rowOutputHandler, document, completeIdentifiers.get(concept), null, null, null, combination.getValueEntry(), concept.getSelectedEnum(), values);
					}
				} else {
					// A plain field gives one row with no table, column, row index or dimension
					// values.
					writeRow(rowOutputHandler, document, completeIdentifiers.get(concept), null, null, null, entry.getValue(), concept.getSelectedEnum(), Map.of());
				}
			}
			for (Map.Entry<UUID, List<TaxonomyTableValueRow>> table : data.getTableValueEntryMapForPersistence().entrySet()) {
				// The table is found by scanning every cached table for the element ID; values of
				// tables missing from the cache are skipped.
				TableElement tableElement = cache.getIdentifierToTableElementCache().values().stream()
						.filter(t -> t.getElementID().equals(table.getKey())).findFirst().orElse(null);
				if (tableElement == null) {
					continue;
				}
				Map<String, EnumElement> choices = new HashMap<>();
				// Each column's enumeration, keyed by column identifier, so choice cells can be
				// written as their element identifiers.
				tableElement.getColumnIterator().forEachRemaining(column -> choices.put(column.getIdentifier(), column.getEnumeration()));
				// RowIndex is the zero-based position of the row in the stored list, and each cell
				// of that row gives its own output row.
				for (int row = 0; row < table.getValue().size(); row++) {
					for (Map.Entry<String, InstanceDocumentValueEntry> cell : table.getValue().get(row).getValues().entrySet()) {
						writeRow(rowOutputHandler, document, null, tableElement.getIdentifier(), cell.getKey(), row, cell.getValue(), choices.get(cell.getKey()), Map.of());
					}
				}
			}
		}
	}

	private void writeRow(RowOutputHandler rowOutputHandler, AbstractInstanceDocument document, String fieldId, String tableId, String columnId, Integer rowIndex,
			InstanceDocumentValueEntry value, @Nullable EnumElement choices, Map<String, String> dimensionValues) {
		// A value that valueText cannot render, an empty one included, writes no row at all.
		String text = valueText(value, choices);
		if (text == null) {
			return;
		}
		// Dimension values go in first; the fixed columns follow and would replace a dimension
		// entry of the same name.
		Map<String, String> values = new LinkedHashMap<>(dimensionValues);
		values.put(REPORT_UNIT_ID_COLUMN, String.valueOf(document.getObjectID()));
		values.put(FIELD_ID_COLUMN, fieldId);
		values.put(TABLE_ID_COLUMN, tableId);
		values.put(COLUMN_ID_COLUMN, columnId);
		values.put(ROW_INDEX_COLUMN, rowIndex == null ? null : String.valueOf(rowIndex));
		values.put(VALUE_COLUMN, text);
		// Every output column is cleared first, so no value from the previous row carries into a
		// column this row leaves unset.
		getColumnsForOutput().keySet().forEach(rowOutputHandler::clearValue);
		try {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				rowOutputHandler.setValue(entry.getKey(), entry.getValue());
			}
		} catch (RowOutputHandler.OutputRowFilteredException e) {
			return;
		}
		rowOutputHandler.writeOrSkipRow();
	}

	private static String identifierOf(DimensionElement dimension, UUID elementID) {
		// A linear search of the dimension's available elements; it returns null when the ID is
		// not among them.
		for (Iterator<DimensionElementElement> it = dimension.availableDimensionElementElements(); it.hasNext(); ) {
			DimensionElementElement element = it.next();
			if (element.getElementID().equals(elementID)) {
				return element.getIdentifier();
			}
		}
		return null;
	}

	/**
	 * A value as the facts import reads it: numbers as plain decimals, percentages as percent
	 * figures, days and times as the German format context writes them, a choice by the
	 * identifiers of its elements; values of other kinds are not written.
	 */
	@Nullable
	private static String valueText(InstanceDocumentValueEntry value, @Nullable EnumElement choices) {
		if (value instanceof PercentageValueEntry && ((PercentageValueEntry) value).getValue() != null) {
			// BigDecimal.valueOf takes the long value as unscaled digits with a scale of decimals
			// − 2, which moves the point two places to the right: 7525 with 4 decimals prints
			// 75.25, and 5 with 0 decimals gets scale −2 and prints 500.
			return BigDecimal.valueOf(((PercentageValueEntry) value).getValue().longValue(), ((PercentageValueEntry) value).getValue().getDecimals() - 2).toPlainString();
		} else if (value instanceof AbstractNumberValueEntry && ((AbstractNumberValueEntry) value).getValue() != null) {
			return ((AbstractNumberValueEntry) value).getValue().toString();
		} else if (value instanceof SingleLineTextValueEntry) {
			return ((SingleLineTextValueEntry) value).getValueString();
		} else if (value instanceof MultiLineTextValueEntry) {
			return ((MultiLineTextValueEntry) value).getValueString();
		} else if (value instanceof BooleanValueEntry && ((BooleanValueEntry) value).getBoolValue() != null) {
			return String.valueOf(((BooleanValueEntry) value).getBoolValue());
		} else if (value instanceof DateValueEntry && !value.isEmpty()) {
			return ((DateValueEntry) value).getDate().format(DefaultDataFormatContext.DE).stringValue();
		} else if (value instanceof TimeValueEntry && !value.isEmpty()) {
			return ((TimeValueEntry) value).getTime().format(DefaultDataFormatContext.DE).stringValue();
		} else if (value instanceof DateTimeValueEntry && !value.isEmpty()) {
			// trim removes the separating space when one of the two parts formats as empty.
			return (((DateTimeValueEntry) value).getDate().format(DefaultDataFormatContext.DE).stringValue() + " "
					+ ((DateTimeValueEntry) value).getTime().format(DefaultDataFormatContext.DE).stringValue()).trim();
		} else if (value instanceof SingleChoiceValueEntry && !value.isEmpty() && choices != null) {
			// The stored UUID string is parsed and looked up in the enumeration, which supplies
			// the identifier.
			return choices.findSelectedListElement(UUID.fromString(((SingleChoiceValueEntry) value).getSelectedElementUUIDString())).getIdentifier();
		} else if (value instanceof MultipleChoiceValueEntry && !value.isEmpty() && choices != null) {
			// A multiple choice joins its element identifiers with commas, in stored order and
			// with no spaces, for example A,B.
			return ((MultipleChoiceValueEntry) value).getSelectedListElementUUIDList().stream().map(id -> choices.findSelectedListElement(id).getIdentifier())
					.collect(Collectors.joining(","));
		}
		// A boolean without a value, an empty date and any other kind of entry end here and give
		// no row.
		return null;
	}
}
