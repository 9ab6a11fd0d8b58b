/*
 * Keeps one report unit's values, comments, users, task links and state as a persistent IMDB
 * object whose own fields are read and written through the transaction's change manager at index
 * 12 plus their own index. Editors receive the values from getValueManager and return them through
 * toPersistent, which rebuilds the value, table and comment maps, raises the revision,
 * recalculates the reconciliation cache, announces the changed keys and finally lets afterUpdate
 * schedule task work. updateTasks, run once per database access through
 * updateTasksAsPostDatabaseRunner, creates, moves or kills the task node of each stage.
 * fillXMLElement2 and fillValuesXML write the XML that the element and copy constructors read back
 * through AbstractInstanceDocumentXMLImportHandler.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentXBRLContainer;
import com.calnolio.lib.grouprep1_shared.container.ZippedTaxonomy;
import com.calnolio.summa.shared.container.eric.EricServerConfigContainer;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatKeyContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatMessageEntryContainer;
import com.calnolio.lib.grouprep1_imdb.events.ReconciliationModelEvent;
import com.calnolio.lib.grouprep1_shared.container.ExportValues;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainer;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationUpdateOperation;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.user.shared.datamodel.UserTreeDataNode;
import ln.base_data.uri.URIPath;
import ln.imdb.IMDB;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueRow;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentDataContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TableKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentComment;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.identifiable.database.model.util.modelfile.ModelFile;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocumentFolder.TaskStage;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.sarah.database.model.task.TaskProjectFolder;
import com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentEditedEvent;
import com.calnolio.lib.grouprep1_imdb.valueentries.AbstractPersistentInstanceDocumentValueEntry;
import com.calnolio.lib.grouprep1_imdb.valueentries.AbstractPersistentTransactionCurrencyHolder;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentComment;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentCommentKey;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentEntryMultiDimensional;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentInstanceDocumentValueEntryFactory;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentInstanceDocumentValueEntryMultiDimensional;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskUsersContainer;
import com.calnolio.lib.grouprep1_shared.container.ProcessType;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentChangesContainer;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.identifier.OID;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.other.UUID;
import ln.base_data.time.point.UTC;
import ln.base_encode.Encodings;
import ln.imdb.DatabaseAccess;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentLinkedHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the report units ({@link InstanceDocument}, {@link AccountingAreaInstanceDocument}):
 * a document of a collection holding values for the collection's taxonomy.
 * <p>
 * The values are kept persistent per concept ({@link #getValueEntryMap()}), per table row and per
 * comment key; the value manager of the editor is built from them and its result is stored back
 * with {@link #toPersistent}. A document also has its currency, its element in the partner
 * dimension, its state and IC-collected flag, the users and task nodes of the three task stages
 * and the valuation of the rules and milestones.
 * <p>
 * Persistent fields 0 to 11 belong to {@link AbstractTaxonomyElement}; this class adds 22, so
 * subclasses number their own fields from 34.
 */
public abstract class AbstractInstanceDocument extends AbstractTaxonomyElement implements DefaultObjectGraphMember
{
	/**
	 * What a change of the document's values must update besides the values: nothing, or the
	 * collection's caches with the document's own tasks, or with the tasks of all documents.
	 */
	public enum UpdateType
	{
		/**
		 * afterUpdate turns these into work: NOTHING_TO_UPDATE does nothing, CACHE_AND_SINGLE_TASK
		 * schedules this document's own task update, and CACHE_AND_ALL_TASKS hands the update to
		 * the collection.
		 */
		NOTHING_TO_UPDATE, CACHE_AND_SINGLE_TASK, CACHE_AND_ALL_TASKS
	}

	/**
	 * The methods of this class use these fields by name only in the _ln_ accessors; everything
	 * else goes through readField and writeField and the transaction's change manager.
	 */
	private UUID currencyIdentifier;
	private UUID partnerDimensionElementUUID;
	private InstanceDocumentState documentState;
	private boolean icDataCollected;
	private boolean icAdjustmentCompleted;
	private PersistentMap<UUID, AbstractPersistentInstanceDocumentValueEntry> valueEntryMap;
	private PersistentMap<UUID, PersistentList<PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry>>> tableValueEntryMap;
	private PersistentMap<PersistentCommentKey, PersistentList<PersistentComment>> commentMap;
	private TaskUsersConfiguration collectTaskUsers;
	private TaskUsersConfiguration approveTaskUsers;
	private TaskUsersConfiguration sendTaskUsers;
	private ViolationInformation violationInformation;
	private ModelFile sendProtocol;
	private ModelFile xbrlFile;
	private boolean parentChanged;
	private long revision;
	private UTC editTimestamp;
	private Name changingUser;
	private PersistentMediaDocument description;
	private UTC collectTimestamp;
	private UTC approveTimestamp;
	private UTC sendTimestamp;

	/**
	 * These indices are relative to the first own field; readField and writeField add 12.
	 */
	private static final int CURRENCY_INDEX = 0;
	private static final int PARTNER_INDEX = 1;
	private static final int STATE_INDEX = 2;
	private static final int IC_COLLECTED_INDEX = 3;
	private static final int IC_ADJUSTMENT_COMPLETED_INDEX = 4;
	private static final int VALUES_INDEX = 5;
	private static final int TABLE_VALUES_INDEX = 6;
	private static final int COMMENTS_INDEX = 7;
	private static final int COLLECT_USERS_INDEX = 8;
	private static final int APPROVE_USERS_INDEX = 9;
	private static final int SEND_USERS_INDEX = 10;
	private static final int VIOLATION_INDEX = 11;
	/**
	 * initFields writes no default for this index or for XBRL_FILE_INDEX, so both stay null until
	 * an upload sets them.
	 */
	private static final int SEND_PROTOCOL_INDEX = 12;
	private static final int XBRL_FILE_INDEX = 13;
	private static final int PARENT_CHANGED_INDEX = 14;
	private static final int REVISION_INDEX = 15;
	private static final int EDIT_TIME_INDEX = 16;
	private static final int CHANGING_USER_INDEX = 17;
	private static final int DESCRIPTION_INDEX = 18;
	private static final int COLLECT_TIME_INDEX = 19;
	private static final int APPROVE_TIME_INDEX = 20;
	private static final int SEND_TIME_INDEX = 21;
	/**
	 * Bounds the name and swap lookups; it must equal the length of FIELD_NAMES and the number of
	 * own cases in both _ln_ switches, and 12 plus it must equal the 34 returned by
	 * _ln_getFieldCount. A new field needs an index constant, a case in each switch, a name and a
	 * raised count, all together.
	 */
	private static int FIELD_COUNT = 22;

	/**
	 * Keys for the transaction context that prepareTaxonomy fills and refresh reads, held
	 * separately for each document object.
	 */
	private static final String preparedTaxonomyKey = "preparedTaxonomy";
	private static final String preparedDependencyCacheKey = "preparedDependencyCache";

	protected AbstractInstanceDocument(TaxonomyWorkspaceType workspaceType)
	{
		super(workspaceType);
		// A new document starts with the defaults of initFields: open state, NIL currency and
		// partner, empty maps, three empty task-user configurations and revision 0.
		initFields();
	}

	/**
	 * Reads the document's state, values, comments, users, files and description from the element; task nodes
	 * and value pruning follow once the import has created all objects.
	 */
	protected AbstractInstanceDocument(LNElement element)
	{
		super(element);
		// initFields runs before the import, so the handler finds the empty maps and task-user
		// configurations it fills.
		initFields();
		AbstractInstanceDocumentXMLImportHandler.importInstanceDocument(this, element);
		// Replaces the empty description that initFields stored with the one read from the
		// element's description child.
		writeField(PersistentMediaDocument.fromXMLElement(element, "description", this, getObjectID()), DESCRIPTION_INDEX, Transaction.current());
		LNElement violationElement = element.getChild("ViolationInformation");
		// Without a ViolationInformation child the fresh ViolationInformation from initFields
		// stays in place.
		if (violationElement != null)
		{
			getViolationInformation().loadFromXML(this, violationElement);
		}
	}

	/**
	 * Copy constructor. Currency and users are the caller's to copy; with the copy flag "CopyAll"
	 * the state, values and tables are copied too, and the comments with the flag "CopyComments".
	 */
	protected AbstractInstanceDocument(AbstractInstanceDocument original, CopyContext context)
	{
		super(original);
		initFields();
		// Without CopyAll the copy keeps only the defaults of initFields next to what the
		// superclass constructor copies.
		if (context.containsCopyFlag("CopyAll"))
		{
			// The copy reuses the XML import path: a transient element receives the original's
			// state and whatever fillValuesXML writes, and the import handler reads it into this
			// document.
			LNElement values = new LNElement("values");
			values.setAttribute("documentState", XMLUtil.toString(original.getInstanceDocumentState().name()));
			// the copy gets tasks of its own
			for (String taskAttribute : new String[] {"dataCollectTaskOID", "approveTaskOID", "sendTaskOID"})
			{
				// 0 is also what fillXMLElement2 writes for a stage that has no task node.
				values.setAttribute(taskAttribute, XMLUtil.toString(0L));
			}
			original.fillValuesXML(values);
			AbstractInstanceDocumentXMLImportHandler.importInstanceDocument(this, values);
			if (!context.containsCopyFlag("CopyComments"))
			{
				// The import has already filled the comments, so leaving them out means clearing
				// the map afterwards.
				getCommentMap().clear();
			}
		}
	}

	public AbstractInstanceDocument(LogConstructorElement element)
	{
		// These constructors write no defaults and leave the fields to the superclass constructor.
		super(element);
	}

	public AbstractInstanceDocument(InstanceConstructorElement element)
	{
		super(element);
	}

	private void initFields()
	{
		// Every own index gets a non-null value except SEND_PROTOCOL_INDEX and XBRL_FILE_INDEX;
		// the NIL values for currency, partner, times and changing user mark "not set", as
		// createCurrencyList and setParent test with isNIL.
		Transaction txn = Transaction.current();
		writeField(UUID.NIL, CURRENCY_INDEX, txn);
		writeField(UUID.NIL, PARTNER_INDEX, txn);
		writeField(InstanceDocumentState.OPEN, STATE_INDEX, txn);
		writeField(Boolean.FALSE, IC_COLLECTED_INDEX, txn);
		writeField(Boolean.FALSE, IC_ADJUSTMENT_COMPLETED_INDEX, txn);
		writeField(new PersistentLinkedHashMap<>(), VALUES_INDEX, txn);
		writeField(new PersistentLinkedHashMap<>(), TABLE_VALUES_INDEX, txn);
		writeField(new PersistentLinkedHashMap<>(), COMMENTS_INDEX, txn);
		writeField(new TaskUsersConfiguration(ProcessType.COLLECT), COLLECT_USERS_INDEX, txn);
		writeField(new TaskUsersConfiguration(ProcessType.APPROVE), APPROVE_USERS_INDEX, txn);
		writeField(new TaskUsersConfiguration(ProcessType.SEND), SEND_USERS_INDEX, txn);
		writeField(new ViolationInformation(), VIOLATION_INDEX, txn);
		writeField(Boolean.FALSE, PARENT_CHANGED_INDEX, txn);
		writeField(Long.valueOf(0L), REVISION_INDEX, txn);
		// The edit time starts at the creation time, so getValueManager gets a real timestamp even
		// before the first save.
		writeField(UTC.now(), EDIT_TIME_INDEX, txn);
		writeField(Name.NIL, CHANGING_USER_INDEX, txn);
		writeField(new PersistentMediaDocument(), DESCRIPTION_INDEX, txn);
		writeField(UTC.NIL, COLLECT_TIME_INDEX, txn);
		writeField(UTC.NIL, APPROVE_TIME_INDEX, txn);
		writeField(UTC.NIL, SEND_TIME_INDEX, txn);
	}

	// ------------------------------------------------------------------ currency and partner

	protected abstract Name getCurrencyName();

	protected abstract int getCurrencyDecimalDigits();

	public UUID getCurrencyIdentifier()
	{
		return (UUID) readField(CURRENCY_INDEX, Transaction.current());
	}

	public void setCurrencyIdentifier(UUID currencyIdentifier)
	{
		// null is stored as UUID.NIL, so a value set here never reads back as null and callers can
		// call isNIL or equals on it directly.
		writeField(currencyIdentifier == null ? UUID.NIL : currencyIdentifier, CURRENCY_INDEX, Transaction.current());
	}

	/**
	 * The collection's currency of this document with its conversion rates; null while the
	 * document has no currency of the collection.
	 */
	@Nullable
	public InstanceDocumentCollectionCurrencyContainer getSelectedCurrencyContainer()
	{
		// Matches the stored identifier against the collection's currencies one by one; NIL, or an
		// identifier the collection no longer has, yields null.
		InstanceDocumentCollection collection = getInstanceDocumentCollection();
		for (InstanceDocumentCurrency currency : collection.getCurrencies())
		{
			if (currency.getIdentifier().equals(getCurrencyIdentifier()))
			{
				return currency.createContainer(collection.getCurrencyConversionMap(), collection.getGroupCurrency());
			}
		}
		return null;
	}

	/**
	 * The currencies of the collection, with their conversion rates.
	 */
	public List<InstanceDocumentCollectionCurrencyContainer> getCurrencyList()
	{
		InstanceDocumentCollection collection = getInstanceDocumentCollection();
		List<InstanceDocumentCollectionCurrencyContainer> result = new ArrayList<>();
		for (InstanceDocumentCurrency currency : collection.getCurrencies())
		{
			// Each container is built with the collection's conversion map and group currency, in
			// the collection's order.
			result.add(currency.createContainer(collection.getCurrencyConversionMap(), collection.getGroupCurrency()));
		}
		return result;
	}

	/**
	 * The currency identifiers of the document and of its transaction values are replaced where
	 * the mapping holds them.
	 */
	public void updateCurrencyReferences(Map<UUID, UUID> currencyMapping)
	{
		// An identifier that the mapping lacks gives null and stays as it is.
		UUID newIdentifier = currencyMapping.get(getCurrencyIdentifier());
		if (newIdentifier != null)
		{
			setCurrencyIdentifier(newIdentifier);
		}
		for (AbstractPersistentInstanceDocumentValueEntry entry : getValueEntryMap().values())
		{
			replaceCurrencies(entry, currencyMapping);
		}
		// Table cells are converted too, row by row, through the same replaceCurrencies step as
		// the plain values.
		for (PersistentList<PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry>> rows : getTableValueEntryMap().values())
		{
			for (PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry> row : rows)
			{
				row.values().forEach(entry -> replaceCurrencies(entry, currencyMapping));
			}
		}
	}

	private static void replaceCurrencies(AbstractPersistentInstanceDocumentValueEntry entry, Map<UUID, UUID> currencyMapping)
	{
		// Only transaction-currency holders carry currencies to replace; multi-dimensional entries
		// are searched through their combinations, and every other entry type is left unchanged.
		if (entry instanceof AbstractPersistentTransactionCurrencyHolder)
		{
			((AbstractPersistentTransactionCurrencyHolder<?>) entry).replaceOldCurrencyWithNewCurrency(currencyMapping);
		}
		else if (entry instanceof PersistentInstanceDocumentValueEntryMultiDimensional)
		{
			for (PersistentEntryMultiDimensional multiDimEntry : ((PersistentInstanceDocumentValueEntryMultiDimensional) entry).getMultiDimEntries())
			{
				// Combinations without a value entry are skipped.
				if (multiDimEntry.getPersistantValueEntry() != null)
				{
					replaceCurrencies(multiDimEntry.getPersistantValueEntry(), currencyMapping);
				}
			}
		}
	}

	public UUID getPartnerDimensionElementUUID()
	{
		return (UUID) readField(PARTNER_INDEX, Transaction.current());
	}

	public void setPartnerDimensionElementUUID(UUID partnerDimensionElementUUID)
	{
		writeField(partnerDimensionElementUUID == null ? UUID.NIL : partnerDimensionElementUUID, PARTNER_INDEX, Transaction.current());
	}

	/**
	 * Brings the document to a taxonomy whose partner dimension elements were replaced: the
	 * document's own element and the dimension keys of its values follow the mapping.
	 */
	public void updateTaxonomyReferences(Taxonomy taxonomy, TaxonomyDependencyCache dependencyCache, Map<UUID, UUID> partnerElementMapping, UpdateType updateType)
	{
		// Only the document's own partner element and the dimension keys of multi-dimensional
		// values follow the mapping; plain values, table cells and comment keys are not touched.
		UUID newPartner = partnerElementMapping.get(getPartnerDimensionElementUUID());
		if (newPartner != null)
		{
			setPartnerDimensionElementUUID(newPartner);
		}
		for (AbstractPersistentInstanceDocumentValueEntry entry : getValueEntryMap().values())
		{
			if (entry instanceof PersistentInstanceDocumentValueEntryMultiDimensional)
			{
				for (PersistentEntryMultiDimensional multiDimEntry : ((PersistentInstanceDocumentValueEntryMultiDimensional) entry).getMultiDimEntries())
				{
					List<UUID> key = multiDimEntry.getPersistentUUIDList();
					// Rewrites the key list in place and keeps UUIDs that the mapping lacks: with
					// A mapped to B, the key [A, X] becomes [B, X].
					key.replaceAll(uuid -> partnerElementMapping.getOrDefault(uuid, uuid));
				}
			}
		}
		afterUpdate(updateType);
	}

	// ------------------------------------------------------------------ state

	public InstanceDocumentState getInstanceDocumentState()
	{
		return (InstanceDocumentState) readField(STATE_INDEX, Transaction.current());
	}

	/**
	 * The state reached records when it was reached; clients learn of the new state.
	 */
	public void setInstanceDocumentState(InstanceDocumentState state)
	{
		// Only COLLECTED and SEND record a time here; every call, even one that sets the state
		// already held, schedules the edited event and a task update.
		Transaction txn = Transaction.current();
		writeField(state, STATE_INDEX, txn);
		if (state == InstanceDocumentState.COLLECTED)
		{
			writeField(UTC.now(), COLLECT_TIME_INDEX, txn);
		}
		else if (state == InstanceDocumentState.SEND)
		{
			writeField(UTC.now(), SEND_TIME_INDEX, txn);
		}
		InstanceDocumentEditedEvent.scheduleStateEditedEvent(this, state);
		updateTasksAsPostDatabaseRunner(false);
	}

	/**
	 * The state by its name, as written to XML.
	 */
	public void setDocumentState(String stateName)
	{
		// valueOf throws IllegalArgumentException for an unknown name; unlike
		// setInstanceDocumentState this records no time, schedules no event and leaves the tasks
		// alone.
		writeField(InstanceDocumentState.valueOf(stateName), STATE_INDEX, Transaction.current());
	}

	public boolean isICDataCollected()
	{
		return (Boolean) readField(IC_COLLECTED_INDEX, Transaction.current());
	}

	/**
	 * The IC-collected milestones of the document follow the flag, and so do the reconciliations
	 * its partners see.
	 */
	public void setICDataCollected(boolean icDataCollected)
	{
		// Writes the flag first, then valuates every milestone the collection marks as
		// IC-collected for this document, then the adjusted valuations; this runs whether the flag
		// turns on or off.
		setICDataCollectedWithoutUpdatingMilestones(icDataCollected);
		InstanceDocumentCollection collection = getInstanceDocumentCollection();
		for (MilestoneContainer milestone : collection.getMilestones().values())
		{
			if (milestone.isICCollected())
			{
				getViolationInformation().putCollectedValuation(milestone.getUUID(), this);
			}
		}
		getViolationInformation().updateAdjustedValuations(this);
		scheduleModelEditEvent();
	}

	/**
	 * toPersistent writes the flag through this method, so a save leaves the milestone valuations
	 * as they are.
	 */
	public void setICDataCollectedWithoutUpdatingMilestones(boolean icDataCollected)
	{
		writeField(Boolean.valueOf(icDataCollected), IC_COLLECTED_INDEX, Transaction.current());
	}

	public boolean isICAdjustmentCompleted()
	{
		return (Boolean) readField(IC_ADJUSTMENT_COMPLETED_INDEX, Transaction.current());
	}

	public void setICAdjustmentCompleted(boolean icAdjustmentCompleted)
	{
		writeField(Boolean.valueOf(icAdjustmentCompleted), IC_ADJUSTMENT_COMPLETED_INDEX, Transaction.current());
	}

	/**
	 * Marks that the document moved below another folder, so its tasks are to be moved as well.
	 */
	public void setParentChanged(boolean parentChanged)
	{
		writeField(Boolean.valueOf(parentChanged), PARENT_CHANGED_INDEX, Transaction.current());
		// Only true schedules a task update; updateTasks resets the flag to false once it has run.
		if (parentChanged)
		{
			updateTasksAsPostDatabaseRunner(true);
		}
	}

	public boolean isParentChanged()
	{
		return (Boolean) readField(PARENT_CHANGED_INDEX, Transaction.current());
	}

	public InstanceDocumentCollection getInstanceDocumentCollection()
	{
		return InstanceDocumentUtil.getParentCollection(this);
	}

	/**
	 * The document's name as plain name data.
	 */
	public Name getName()
	{
		NameData name = getNameData();
		// Name data of another kind is turned into a Name from its string form through
		// safeValueOf.
		return name instanceof Name ? (Name) name : Name.safeValueOf(getNameAsString());
	}

	/**
	 * A number that grows with each stored change of the values.
	 */
	public String getRevisionString()
	{
		// The revision starts at 0 and rises by one with each toPersistent, so a new document
		// gives "0" and one saved twice "2".
		return String.valueOf(readField(REVISION_INDEX, Transaction.current()));
	}

	@Nullable
	public ModelFile getSendProtocol()
	{
		return (ModelFile) readField(SEND_PROTOCOL_INDEX, Transaction.current());
	}

	public void setSendProtocol(ModelFile sendProtocol)
	{
		writeField(sendProtocol, SEND_PROTOCOL_INDEX, Transaction.current());
	}

	@Nullable
	public ModelFile getXBRLFile()
	{
		return (ModelFile) readField(XBRL_FILE_INDEX, Transaction.current());
	}

	public void setXBRLFile(ModelFile xbrlFile)
	{
		writeField(xbrlFile, XBRL_FILE_INDEX, Transaction.current());
	}

	/**
	 * As {@link #isICAdjustmentCompleted()}.
	 */
	public boolean isICDataAdjustmentCompleted()
	{
		return isICAdjustmentCompleted();
	}

	/**
	 * The tree of the document's book, as the permissions name it.
	 */
	@Override
	public long getTreeOID()
	{
		return getInstanceDocumentCollection().getTreeOID();
	}

	/**
	 * What a client needs to write the document's XBRL data: the product's name (the setting
	 * calnolio.productName) and the book's taxonomy.
	 */
	public InstanceDocumentXBRLContainer getXBRLContainer()
	{
		// Without the property the product name is "Calnolio".
		return new InstanceDocumentXBRLContainer(System.getProperty("calnolio.productName", "Calnolio"),
				new ZippedTaxonomy(getInstanceDocumentCollection().getOrLoadTaxonomy()));
	}

	/**
	 * Where the document's XBRL data is validated and sent: the book's ERiC version, and the ERiC
	 * service that the setting calnolio.ericHost names, a local one where calnolio.localEricService
	 * is set.
	 */
	public EricServerConfigContainer getEricServerConfigContainer()
	{
		// ericHost is null when its property is unset; Boolean.getBoolean is true only when
		// localEricService is set to "true", ignoring case.
		return new EricServerConfigContainer(getInstanceDocumentCollection().getEricVersion(), System.getProperty("calnolio.ericHost"),
				Boolean.getBoolean("calnolio.localEricService"));
	}

	/**
	 * Keeps the protocol of the sending, as a file of the model.
	 */
	public void uploadSendProtocol(byte[] content)
	{
		// Replaces any earlier protocol; a document named A gets the file A_Sendeprotokoll.pdf.
		setSendProtocol(new ModelFile(getNameAsString() + "_Sendeprotokoll.pdf", content));
		scheduleModelEditEvent();
	}

	/**
	 * Keeps the XBRL data of the document, as a file of the model.
	 */
	public void uploadXBRLData(byte[] content)
	{
		// Replaces any earlier XBRL file; a document named A gets the file A.xml.
		setXBRLFile(new ModelFile(getNameAsString() + ".xml", content));
		scheduleModelEditEvent();
	}

	/**
	 * Offers the send protocol to the session's client for download.
	 *
	 * @return the key the client downloads it by
	 */
	public String createSendFileDownloadKey()
	{
		return createDownloadKey(getSendProtocol());
	}

	/**
	 * Offers the XBRL data to the session's client for download.
	 *
	 * @return the key the client downloads it by
	 */
	public String createXBRLDownloadKey()
	{
		return createDownloadKey(getXBRLFile());
	}

	private static String createDownloadKey(@Nullable ModelFile file)
	{
		// Both download keys need the file to be uploaded first; a missing file throws
		// IllegalStateException, and a read failure is rethrown wrapped in one.
		if (file == null)
		{
			throw new IllegalStateException("snh - there is no file to download");
		}
		try
		{
			return createDownloadKey(file.getContent(), file.getFileName());
		}
		catch (java.io.IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The content as a file of the name, prepared for the client's download.
	 *
	 * @return the key the client downloads it by
	 */
	static String createDownloadKey(byte[] content, String fileName) throws java.io.IOException
	{
		// The content goes to a temporary file with the prefix download and, since the suffix is
		// null, the default .tmp suffix; the current session's download manager then serves it
		// under a random UUID key with the given file name, so a session must be current.
		java.io.File tempFile = java.io.File.createTempFile("download", null);
		java.nio.file.Files.write(tempFile.toPath(), content);
		String key = java.util.UUID.randomUUID().toString();
		SessionManager.currentSession().getDownloadManager().createDownload(key, tempFile, fileName, true);
		return key;
	}

	// ------------------------------------------------------------------ values

	@SuppressWarnings("unchecked")
	public PersistentMap<UUID, AbstractPersistentInstanceDocumentValueEntry> getValueEntryMap()
	{
		// Returns the live persistent map; changes made through it, as by putValueEntry or
		// toPersistent, change the document within the current transaction.
		return (PersistentMap<UUID, AbstractPersistentInstanceDocumentValueEntry>) readField(VALUES_INDEX, Transaction.current());
	}

	@SuppressWarnings("unchecked")
	public PersistentMap<UUID, PersistentList<PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry>>> getTableValueEntryMap()
	{
		// Per table UUID a list of rows, each row a map from column identifier to cell value.
		return (PersistentMap<UUID, PersistentList<PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry>>>) readField(TABLE_VALUES_INDEX,
				Transaction.current());
	}

	@SuppressWarnings("unchecked")
	public PersistentMap<PersistentCommentKey, PersistentList<PersistentComment>> getCommentMap()
	{
		return (PersistentMap<PersistentCommentKey, PersistentList<PersistentComment>>) readField(COMMENTS_INDEX, Transaction.current());
	}

	public void putValueEntry(UUID conceptUUID, AbstractPersistentInstanceDocumentValueEntry entry)
	{
		// Replaces any entry already held for the concept.
		getValueEntryMap().put(conceptUUID, entry);
	}

	public void putTableValueEntry(UUID tableUUID, PersistentList<PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry>> rows)
	{
		getTableValueEntryMap().put(tableUUID, rows);
	}

	public void putComments(PersistentCommentKey key, PersistentList<PersistentComment> comments)
	{
		getCommentMap().put(key, comments);
	}

	/**
	 * The values as the editor sees them, with the collection's currencies.
	 */
	public Map<UUID, InstanceDocumentValueEntry> getValueEntryMap(InstanceDocumentCollection collection)
	{
		InstanceDocumentCurrencyList currencyList = createCurrencyList(collection);
		Map<UUID, InstanceDocumentValueEntry> result = new LinkedHashMap<>();
		// Converts each stored entry with the document's currency list and keeps the stored order
		// through the LinkedHashMap.
		getValueEntryMap().forEach((uuid, entry) -> result.put(uuid, entry.createContainer(currencyList)));
		return result;
	}

	private InstanceDocumentCurrencyList createCurrencyList(InstanceDocumentCollection collection)
	{
		InstanceDocumentCurrencyList currencyList = new InstanceDocumentCurrencyList(collection);
		// A document without a currency leaves the list's local currency unset, which
		// getValueManager then passes on as a null container.
		if (!getCurrencyIdentifier().isNIL())
		{
			currencyList.setLocalCurrency(getCurrencyIdentifier());
		}
		return currencyList;
	}

	/**
	 * The table rows as the editor sees them, with the collection's currencies.
	 */
	public Map<UUID, List<TaxonomyTableValueRow>> getTableValueEntryMap(InstanceDocumentCollection collection)
	{
		return getTableValueEntryMap(createCurrencyList(collection));
	}

	private Map<UUID, List<TaxonomyTableValueRow>> getTableValueEntryMap(InstanceDocumentCurrencyList currencyList)
	{
		Map<UUID, List<TaxonomyTableValueRow>> tableValues = new LinkedHashMap<>();
		getTableValueEntryMap().forEach((table, rows) -> {
			// Rows keep their stored order, so a row's position here is the row index from which
			// getTableCellMap builds its keys.
			List<TaxonomyTableValueRow> tableRows = new ArrayList<>();
			for (PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry> row : rows)
			{
				Map<String, InstanceDocumentValueEntry> cells = new LinkedHashMap<>();
				row.forEach((column, entry) -> cells.put(column, entry.createContainer(currencyList)));
				tableRows.add(new TaxonomyTableValueRow(cells));
			}
			tableValues.put(table, tableRows);
		});
		return tableValues;
	}

	/**
	 * The editor's value manager over the document's values, read against the given taxonomy.
	 */
	public SummaInstanceDocumentValueManager getValueManager(InstanceDocumentCollection collection, Taxonomy taxonomy, TaxonomyDependencyCache dependencyCache)
	{
		// Every input of the value manager is converted afresh on each call from the stored maps.
		Transaction txn = Transaction.current();
		InstanceDocumentCurrencyList currencyList = createCurrencyList(collection);

		// Values, tables and comments are converted with one currency list, so they share the same
		// local currency.
		Map<UUID, List<TaxonomyTableValueRow>> tableValues = getTableValueEntryMap(currencyList);

		Map<FieldKey, InstanceDocumentComment> comments = getCommentMap(collection, taxonomy);

		// The partner elements of all documents of the collection, so values can name partners.
		Map<IdentifiableView, UUID> partnerTranslation = collection.getAdditionalPartnerDimensionElementUUIDTranslationMap();

		List<InstanceDocumentCollectionCurrencyContainer> transactionCurrencies = getCurrencyList();
		// The local currency container is null when the document has no currency, and a NIL edit
		// time is passed as 0 milliseconds; the revision goes in both as a number and as a string.
		return new SummaInstanceDocumentValueManager(false, dependencyCache, getValueEntryMap(collection), partnerTranslation, comments, transactionCurrencies,
				currencyList.getLocalCurrency() == null ? null
						: currencyList.getLocalCurrency().createContainer(currencyList.getCurrencyConversionRatesMap(), currencyList.getGroupCurrency()),
				getPartnerDimensionElementUUID(), tableValues, isICDataCollected(), isICAdjustmentCompleted(),
				(Long) readField(REVISION_INDEX, txn), ((UTC) readField(EDIT_TIME_INDEX, txn)).isNIL() ? 0L : ((UTC) readField(EDIT_TIME_INDEX, txn)).getMillis(),
				true, false, taxonomy, getRevisionString());
	}

	/**
	 * Stores the values of an editor's data container.
	 */
	public void toPersistent(InstanceDocumentCollection collection, Taxonomy taxonomy, TaxonomyDependencyCache dependencyCache,
			InstanceDocumentDataContainer dataContainer, boolean resetReconciliationChat, UpdateType updateType)
	{
		// Old and new taxonomy are the same here, imported is null and the IC flag is kept as
		// stored, so only the values, tables and comments change.
		toPersistent(collection, taxonomy, dependencyCache, taxonomy, dependencyCache, dataContainer.getValueEntryMapForPersistence(),
				dataContainer.getTableValueEntryMapForPersistence(), dataContainer.getCommentsForPersistence(), null, isICDataCollected(), updateType,
				resetReconciliationChat);
	}

	/**
	 * Replaces the stored values, tables and comments with the given ones; empty values are not
	 * stored. Comment keys are resolved against the old taxonomy, since the editor built them
	 * there. The reconciliation of the document's partners is recalculated against the new
	 * taxonomy, and the data edit is announced to clients with the fields, table cells and comments
	 * whose stored values it changed.
	 *
	 * @param imported whether an import stores the values, null where the caller does not say (no import)
	 * @param resetReconciliationChat whether the document's reconciliation chats are dropped
	 */
	public void toPersistent(InstanceDocumentCollection collection, Taxonomy oldTaxonomy, TaxonomyDependencyCache oldDependencyCache, Taxonomy newTaxonomy,
			TaxonomyDependencyCache newDependencyCache, Map<UUID, InstanceDocumentValueEntry> valueEntries,
			Map<UUID, List<TaxonomyTableValueRow>> tableValueEntries, Map<FieldKey, InstanceDocumentComment> comments, @Nullable Boolean imported,
			boolean icDataCollected, UpdateType updateType, boolean resetReconciliationChat)
	{
		Transaction txn = Transaction.current();
		// The old values, cells and comments are captured before the maps are cleared, since the
		// change announcement below compares against them.
		Map<FieldKey, InstanceDocumentValueEntry> oldFieldValues = getFieldValueMap(collection);
		Map<TableKey, InstanceDocumentValueEntry> oldTableCells = getTableCellMap(collection, oldDependencyCache);
		Map<FieldKey, InstanceDocumentComment> oldComments = getCommentMap(collection, oldTaxonomy);
		PersistentMap<UUID, AbstractPersistentInstanceDocumentValueEntry> values = getValueEntryMap();
		values.clear();
		valueEntries.forEach((uuid, entry) -> {
			// Empty entries are not stored, so a value cleared in the editor vanishes from the map
			// and then shows up as changed, with null on the new side.
			if (entry != null && !entry.isEmpty())
			{
				// Each stored entry is a persistent object that the factory builds from the
				// editor's entry.
				values.put(uuid, PersistentInstanceDocumentValueEntryFactory.createPersistentObject(entry));
			}
		});

		PersistentMap<UUID, PersistentList<PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry>>> tables = getTableValueEntryMap();
		tables.clear();
		tableValueEntries.forEach((table, rows) -> {
			PersistentList<PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry>> persistentRows = new PersistentArrayList<>();
			for (TaxonomyTableValueRow row : rows)
			{
				PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry> persistentRow = new PersistentHashMap<>();
				row.getValues().forEach((column, entry) -> {
					if (entry != null && !entry.isEmpty())
					{
						persistentRow.put(column, PersistentInstanceDocumentValueEntryFactory.createPersistentObject(entry));
					}
				});
				// A row is kept even when all its cells were empty, so row positions and row
				// counts survive the save.
				persistentRows.add(persistentRow);
			}
			tables.put(table, persistentRows);
		});

		PersistentMap<PersistentCommentKey, PersistentList<PersistentComment>> persistentComments = getCommentMap();
		persistentComments.clear();
		comments.forEach((key, comment) -> {
			// Keys whose comment list is empty are dropped; a ReferencingFieldKey passes its
			// origin key along, and every key is resolved against the old dependency cache.
			if (comment != null && !comment.getComments().isEmpty())
			{
				PersistentList<PersistentComment> list = new PersistentArrayList<>();
				comment.getComments().forEach(c -> list.add(new PersistentComment(c)));
				FieldKey origin = key instanceof InstanceDocumentDataContainer.ReferencingFieldKey ? ((InstanceDocumentDataContainer.ReferencingFieldKey) key).getOrigin() : null;
				persistentComments.put(new PersistentCommentKey(key, oldDependencyCache, origin), list);
			}
		});

		setICDataCollectedWithoutUpdatingMilestones(icDataCollected);
		// The revision rises by one per save, for example from 4 to 5, which getRevisionString and
		// getValueManager then report.
		writeField(Long.valueOf((Long) readField(REVISION_INDEX, txn) + 1), REVISION_INDEX, txn);
		writeField(UTC.now(), EDIT_TIME_INDEX, txn);
		User user = UserModel.currentUser();
		// Without a current user the changing user becomes Name.NIL.
		writeField(user == null ? Name.NIL : user.getName(), CHANGING_USER_INDEX, txn);

		if (resetReconciliationChat)
		{
			// Chats are removed before the reconciliation cache is recalculated for this
			// document's partner element against the new taxonomy and cache.
			collection.removeReconciliationChatsOf(this);
		}
		collection.updateReconciliationCache(java.util.Collections.singleton(getPartnerDimensionElementUUID()), this, newTaxonomy, newDependencyCache, true, false);
		// Old and new maps are compared through getDifferingKeys, the new side resolved with the
		// new taxonomy and cache; changed field keys are grouped by concept UUID and changed table
		// keys by table UUID. imported counts only when it is Boolean.TRUE, so null reports no
		// import.
		InstanceDocumentEditedEvent.scheduleDataEditedEvent(this, new InstanceDocumentChangesContainer(txn.getId(), (Name) readField(CHANGING_USER_INDEX, txn), null,
				getDifferingKeys(oldFieldValues, getFieldValueMap(collection)).stream().collect(Collectors.groupingBy(FieldKey::getConceptElementUUID, Collectors.toSet())),
				getDifferingKeys(oldTableCells, getTableCellMap(collection, newDependencyCache)).stream().collect(Collectors.groupingBy(TableKey::getTableUUID, Collectors.toSet())),
				getDifferingKeys(oldComments, getCommentMap(collection, newTaxonomy)), Boolean.TRUE.equals(imported)));
		// Task work comes last, after values, revision and reconciliation have been written.
		afterUpdate(updateType);
	}

	/**
	 * The stored values by field key: a cube's value per combination of its dimension elements.
	 */
	private Map<FieldKey, InstanceDocumentValueEntry> getFieldValueMap(InstanceDocumentCollection collection)
	{
		Map<FieldKey, InstanceDocumentValueEntry> fieldValues = new HashMap<>();
		getValueEntryMap(collection).forEach((concept, entry) -> {
			// A cube yields one key per dimension combination, with -1 as detail index: a concept
			// with the combinations [E1] and [E2] gives two keys. Every other entry gets the
			// concept's plain key.
			if (entry instanceof MultiDimensionalValueEntry)
			{
				((MultiDimensionalValueEntry) entry).getValueEntryList().forEach(combination -> fieldValues.put(
						InstanceDocumentValueManager.createFieldKey(concept, combination.getDimensionKey(), -1), combination.getValueEntry()));
			}
			else
			{
				fieldValues.put(InstanceDocumentValueManager.createFieldKey(concept), entry);
			}
		});
		return fieldValues;
	}

	/**
	 * The stored table cells by table key, of the tables the dependency cache holds.
	 */
	private Map<TableKey, InstanceDocumentValueEntry> getTableCellMap(InstanceDocumentCollection collection, TaxonomyDependencyCache dependencyCache)
	{
		Map<TableKey, InstanceDocumentValueEntry> cells = new HashMap<>();
		getTableValueEntryMap(collection).forEach((table, rows) -> {
			// Tables that the cache does not resolve to a TableElement are left out of the
			// comparison.
			if (dependencyCache.getElement(table) instanceof TableElement)
			{
				TableElement tableElement = (TableElement) dependencyCache.getElement(table);
				for (int row = 0; row < rows.size(); row++)
				{
					for (TableColumnElement column : tableElement.getTableColumnElementList())
					{
						// Every column gets a key in every row, so a cell missing from a row maps
						// to null and a cell added or removed shows as a difference.
						cells.put(InstanceDocumentValueManager.createTableKey(tableElement, column, row), rows.get(row).getValues().get(column.getIdentifier()));
					}
				}
			}
		});
		return cells;
	}

	/**
	 * The keys whose values differ; a key that one map lacks holds null there.
	 */
	private static <K, V> Set<K> getDifferingKeys(Map<K, V> before, Map<K, V> after)
	{
		// Takes the union of keys and removes those whose values are equal: before {a=1, b=2} and
		// after {a=1, c=3} give {b, c}.
		Set<K> keys = new HashSet<>(before.keySet());
		keys.addAll(after.keySet());
		keys.removeIf(key -> Objects.equals(before.get(key), after.get(key)));
		return keys;
	}

	private void afterUpdate(UpdateType updateType)
	{
		switch (updateType)
		{
			case CACHE_AND_SINGLE_TASK:
				updateTasksAsPostDatabaseRunner(false);
				break;
			case CACHE_AND_ALL_TASKS:
				getInstanceDocumentCollection().updateTasksAsPostDatabaseRunner();
				break;
			default:
				break;
		}
	}

	/**
	 * The values of the document's fields that are counted, for the statistics of the collection.
	 *
	 * @param reconciliationFieldIds the fields that reconciliations compare
	 */
	public InstanceDocumentStatisticsContainer createStatisticsContainer(Set<UUID> reconciliationFieldIds)
	{
		return new InstanceDocumentStatisticsContainer(this, reconciliationFieldIds);
	}

	public boolean containsAnyValueEntries()
	{
		// Comments alone do not count as values.
		return !getValueEntryMap().isEmpty() || !getTableValueEntryMap().isEmpty();
	}

	/**
	 * Adds the ids of the fields and tables that hold values of this document.
	 */
	public void addUuidsWithValueEntriesToSet(Set<UUID> uuids)
	{
		// Value and table UUIDs go into the same set; a UUID already there is not added twice.
		uuids.addAll(getValueEntryMap().keySet());
		uuids.addAll(getTableValueEntryMap().keySet());
	}

	/**
	 * The number of values the document holds: detail rows and dimension combinations count one each.
	 */
	public int calcValueEntryCount()
	{
		int count = 0;
		for (AbstractPersistentInstanceDocumentValueEntry entry : getValueEntryMap().values())
		{
			// Each entry counts its own values through getValueCount; table rows are counted
			// separately by getTableValueEntryCount.
			count += entry.getValueCount();
		}
		return count;
	}

	/**
	 * The number of table rows the document holds, over all tables.
	 */
	public int getTableValueEntryCount()
	{
		int count = 0;
		for (PersistentList<PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry>> rows : getTableValueEntryMap().values())
		{
			// Rows count even when all their cells are empty.
			count += rows.size();
		}
		return count;
	}

	/**
	 * The comments of the document by field key, as the editor shows them.
	 */
	public Map<FieldKey, InstanceDocumentComment> getCommentMap(InstanceDocumentCollection collection, Taxonomy taxonomy)
	{
		InstanceDocumentCurrencyList currencyList = createCurrencyList(collection);
		Map<FieldKey, InstanceDocumentComment> comments = new LinkedHashMap<>();
		getCommentMap().forEach((key, list) -> {
			List<InstanceDocumentComment.Comment> commentList = new ArrayList<>();
			for (PersistentComment comment : list)
			{
				// Each stored comment is rebuilt with its local and transaction currencies
				// resolved through the document's currency list.
				commentList.add(new InstanceDocumentComment.Comment(comment.getUserOID(), comment.getTimeStamp(), comment.getValue(), comment.getComment(),
						comment.getLocalCurrency(currencyList), comment.getDebitCredit(), comment.getTransactionValue(),
						comment.getTransactionCurrency(currencyList), comment.getTransactionDebitCredit(), comment.isTransactionCurrencyComment()));
			}
			// A stored key without a dimension key gets an empty list in its field key; the detail
			// outline index is kept as stored.
			comments.put(InstanceDocumentValueManager.createFieldKey(key.getFieldUUID(), key.getDimKey() == null ? List.of() : key.getDimKey(),
					key.getDetailOutlineIndex()), new InstanceDocumentComment(commentList));
		});
		return comments;
	}

	/**
	 * A report unit exports as its folder says.
	 */
	public boolean getDetailOutlinesFromParentFolder(InstanceDocumentFolder parentFolder)
	{
		return parentFolder.isExportDetailOutlines();
	}

	public boolean isExportNullValuesFromParentFolder(InstanceDocumentFolder parentFolder)
	{
		return parentFolder.isExportNullValuesForCube();
	}

	public boolean isExportDifferencesOnlyForReconciliationOnParentFolder(InstanceDocumentFolder parentFolder)
	{
		return parentFolder.isExportDifferencesOnlyForReconciliation();
	}

	public Map<UUID, ExportValues> getExportValuesFromParentFolder(InstanceDocumentFolder parentFolder, ConceptRootElement rootElement)
	{
		// The export values come from the folder, asked with the folder's own parent.
		return parentFolder.getExportValues(parentFolder.getParent(), rootElement);
	}

	// ------------------------------------------------------------------ reconciliation

	/**
	 * The document's reconciliation toward its partners, with its chats.
	 */
	public ReconciliationContainer getReconciliationContainer()
	{
		InstanceDocumentCollection collection = getInstanceDocumentCollection();
		// The collection's taxonomy is loaded if needed, and its reconciliation root is passed on.
		return collection.getReconciliationContainer(this, collection.getOrLoadTaxonomy().getReconciliationRoot(), true);
	}

	/**
	 * The reconciliation differences the document has to resolve; none where the book does not
	 * reconcile.
	 */
	public int getReconciliationDifferenceCount()
	{
		InstanceDocumentCollection collection = getInstanceDocumentCollection();
		// Returns 0 when the book's IC adjustment is off or its taxonomy has no active
		// reconciliation root; otherwise it counts the red differences over the collection's
		// currencies.
		if (!collection.isICAdjustmentActivated())
		{
			return 0;
		}
		ReconciliationRootElement root = collection.getOrLoadTaxonomy().getReconciliationRoot();
		if (root == null || !root.isActive())
		{
			return 0;
		}
		return getReconciliationContainer().getTotalNumberOfRedDifferences(root, collection.createCurrencyContainerList());
	}

	/**
	 * Adds a message to the chat; the partners see it as unread, and clients showing their
	 * reconciliation learn of it.
	 */
	public void saveReconciliationChatData(ReconciliationChatKeyContainer key, ReconciliationChatMessageEntryContainer message)
	{
		InstanceDocumentCollection collection = getInstanceDocumentCollection();
		ReconciliationCache cache = collection.getReconciliationCache();
		// The message is stored once in the collection's reconciliation cache, tagged with the
		// collection's object ID.
		cache.addChatMessage(new ReconciliationChatKey(key), new ReconciliationChatMessageEntry(collection.getObjectID(), message));
		for (Long partnerOID : key.getReportingUnitOIDs())
		{
			// Partner OIDs that do not resolve to a document are skipped; this document gets an
			// event only if its own OID is among them.
			Object partner = IMDB.current().getObject(partnerOID);
			if (partner instanceof AbstractInstanceDocument)
			{
				NotificationHandler.current().schedule(new ReconciliationModelEvent((AbstractInstanceDocument) partner,
						ReconciliationUpdateOperation.ReconciliationUpdateType.IC_CHAT));
			}
		}
	}

	/**
	 * Marks the chat read for this document.
	 */
	public void removeUnreadReconciliationChat(ReconciliationChatKeyContainer key)
	{
		// Only this document's read state changes, and only an event for this document is
		// scheduled.
		getInstanceDocumentCollection().getReconciliationCache().markChatRead(this, new ReconciliationChatKey(key));
		NotificationHandler.current().schedule(new ReconciliationModelEvent(this, ReconciliationUpdateOperation.ReconciliationUpdateType.IC_CHAT));
	}

	/**
	 * Whether a collected or approved document may be opened again: while its book is open and its
	 * IC adjustment is not completed.
	 */
	public boolean instanceDocumentCanBeOpened(InstanceDocumentCollection collection)
	{
		return collection.getDocumentCollectionState() == TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Open
				&& !collection.isAdjustmentBlocked(this);
	}

	/**
	 * Whether report units may be placed below the element: below report unit folders only.
	 */
	public static boolean isNewParentSuitable(AbstractTaxonomyElement element)
	{
		return InstanceDocumentFolder.isNewParentSuitable(element);
	}

	// ------------------------------------------------------------------ rules and milestones

	ViolationInformation getViolationInformation()
	{
		return (ViolationInformation) readField(VIOLATION_INDEX, Transaction.current());
	}

	public int getRuleViolationCount()
	{
		return getViolationInformation().getViolationsCount();
	}

	/**
	 * 0 where the milestone is reached, 1 where not, null where the milestone is not valuated.
	 */
	@Nullable
	public Integer getMilestoneValuationFor(UUID milestoneUUID)
	{
		return getViolationInformation().getValuation(milestoneUUID);
	}

	/**
	 * Remembers, for this transaction, the taxonomy that {@link #refresh()} valuates against.
	 */
	public void prepareTaxonomy(Supplier<Taxonomy> taxonomy, Supplier<TaxonomyDependencyCache> dependencyCache)
	{
		Transaction txn = Transaction.current();
		// The suppliers are stored unevaluated, so a taxonomy is built only if refresh runs in the
		// same transaction.
		txn.setContext(this, preparedTaxonomyKey, taxonomy);
		txn.setContext(this, preparedDependencyCacheKey, dependencyCache);
	}

	/**
	 * Valuates the rules and milestones of the document again, against the prepared taxonomy or
	 * else the collection's.
	 */
	public void refresh()
	{
		Transaction txn = Transaction.current();
		Supplier<Taxonomy> taxonomy = txn.getContext(this, preparedTaxonomyKey);
		Supplier<TaxonomyDependencyCache> dependencyCache = txn.getContext(this, preparedDependencyCacheKey);
		InstanceDocumentCollection collection = getInstanceDocumentCollection();
		// Each supplier falls back on its own: without a prepared taxonomy the collection's is
		// loaded, without a prepared cache the collection's cache.
		getViolationInformation().updateValuations(this, taxonomy != null ? taxonomy.get() : collection.getOrLoadTaxonomy(),
				dependencyCache != null ? dependencyCache.get() : collection.getOrLoadTaxonomyDependencyCache());
	}

	public void applyTaxonomy(Supplier<Taxonomy> taxonomy, Supplier<TaxonomyDependencyCache> dependencyCache)
	{
		// Preparing first means later refresh calls in the same transaction valuate against the
		// same taxonomy.
		prepareTaxonomy(taxonomy, dependencyCache);
		refresh();
	}

	// ------------------------------------------------------------------ users and tasks

	public TaskUsersConfiguration getTaskUsersConfiguration(UserTaskType taskType)
	{
		Transaction txn = Transaction.current();
		// Each of the three task types has its own configuration field; any other value throws
		// IllegalStateException.
		switch (taskType)
		{
			case COLLECT:
				return (TaskUsersConfiguration) readField(COLLECT_USERS_INDEX, txn);
			case APPROVE:
				return (TaskUsersConfiguration) readField(APPROVE_USERS_INDEX, txn);
			case SEND:
				return (TaskUsersConfiguration) readField(SEND_USERS_INDEX, txn);
			default:
				throw new IllegalStateException("snh - unknown task type: " + taskType);
		}
	}

	public InstanceDocumentTaskUsersContainer getCollectTaskUsers()
	{
		return getTaskUsersConfiguration(UserTaskType.COLLECT).createContainer();
	}

	public InstanceDocumentTaskUsersContainer getApprovalTaskUsers()
	{
		return getTaskUsersConfiguration(UserTaskType.APPROVE).createContainer();
	}

	public InstanceDocumentTaskUsersContainer getSendTaskUsers()
	{
		return getTaskUsersConfiguration(UserTaskType.SEND).createContainer();
	}

	/**
	 * The users of the collect task: those who created the document's data.
	 */
	public InstanceDocumentTaskUsersContainer getCreationUser()
	{
		// getCreationUser, getModificationUser and getResponsibleUser only rename the three
		// getters above.
		return getCollectTaskUsers();
	}

	/**
	 * The users of the approve task: those who modify the data by approving it.
	 */
	public InstanceDocumentTaskUsersContainer getModificationUser()
	{
		return getApprovalTaskUsers();
	}

	/**
	 * The users of the send task: those responsible for the data sent.
	 */
	public InstanceDocumentTaskUsersContainer getResponsibleUser()
	{
		return getSendTaskUsers();
	}

	/**
	 * The users of the task in the role, once each; entries that are no user (user groups) are left out.
	 */
	public Set<User> getUsers(UserTaskType taskType, UserType userType)
	{
		Set<User> users = new LinkedHashSet<>();
		// The container's views are resolved by object ID; anything that is not a User, a group or
		// an unresolved ID, is dropped, and the LinkedHashSet keeps first-seen order without
		// duplicates.
		for (IdentifiableView view : getTaskUsersConfiguration(taskType).createContainer().getUsers(userType))
		{
			Object user = IMDB.current().getObject(view.getObjectID());
			if (user instanceof User)
			{
				users.add((User) user);
			}
		}
		return users;
	}

	/**
	 * Adds the user to the task in the role, unless it is there already; the tasks follow after the
	 * database access.
	 */
	public void addUser(UserTaskType taskType, UserType userType, User user)
	{
		TaskUsersConfiguration configuration = getTaskUsersConfiguration(taskType);
		// Presence is tested by object ID, so adding the same user twice changes nothing and
		// schedules no task update.
		if (configuration.list(userType).stream().noneMatch(v -> v.getObjectID() == user.getObjectID()))
		{
			// The new entry is a user view with the user's name, the User class name and no URI
			// path.
			configuration.list(userType).add(new UserTreeDataNode(user.getObjectID(), user.getName(), User.class.getName(), URIPath.NIL));
			updateTasksAsPostDatabaseRunner(false);
		}
	}

	/**
	 * Replaces the users of the three tasks; the tasks follow after the database access.
	 */
	public void updateUsers(InstanceDocumentTaskUsersContainer collectUsers, InstanceDocumentTaskUsersContainer approveUsers,
			InstanceDocumentTaskUsersContainer sendUsers)
	{
		// Each list is cleared and refilled from its container, and a null container leaves that
		// stage without users; the task update follows once after all three.
		getTaskUsersConfiguration(UserTaskType.COLLECT).initByContainer(collectUsers);
		getTaskUsersConfiguration(UserTaskType.APPROVE).initByContainer(approveUsers);
		getTaskUsersConfiguration(UserTaskType.SEND).initByContainer(sendUsers);
		updateTasksAsPostDatabaseRunner(false);
	}

	/**
	 * Registers this report unit with the task nodes that stand for it, so that it lets go of a
	 * task node that is killed.
	 *
	 * @param helper the helper that collects the subjects
	 */
	public void register(ListenerRegistrationHelper helper)
	{
		for (UserTaskType taskType : UserTaskType.values())
		{
			// One registration per stage, in UserTaskType order, with whatever task node the stage
			// holds.
			helper.register(getTaskUsersConfiguration(taskType).getTaskNode());
		}
	}

	/**
	 * Removes the link to a killed task node.
	 *
	 * @param subject the killed task node
	 */
	public void subjectKilled(PersistentListenerSubject subject)
	{
		for (UserTaskType taskType : UserTaskType.values())
		{
			TaskUsersConfiguration configuration = getTaskUsersConfiguration(taskType);
			// Compared by identity, so only the stage whose node was killed loses its link.
			if (configuration.getTaskNode() != null && configuration.getTaskNode() == subject)
			{
				configuration.setTaskNode(null);
			}
		}
	}

	InstanceDocumentTaskNode getTaskNode(TaskStage stage)
	{
		// Maps the folder's TaskStage onto the configuration of the matching UserTaskType.
		switch (stage)
		{
			case COLLECT:
				return getTaskUsersConfiguration(UserTaskType.COLLECT).getTaskNode();
			case APPROVE:
				return getTaskUsersConfiguration(UserTaskType.APPROVE).getTaskNode();
			case SEND:
				return getTaskUsersConfiguration(UserTaskType.SEND).getTaskNode();
			default:
				throw new IllegalStateException("unknown task type: " + stage);
		}
	}

	/**
	 * Brings the document's tasks in line with the collection once the database access is done,
	 * at most once per access and document.
	 *
	 * @param moved whether the document moved, so its task nodes move to the new folder's tasks
	 */
	public void updateTasksAsPostDatabaseRunner(boolean moved)
	{
		// The runner key carries the object ID, so repeated calls in one database access queue a
		// single update: a state change followed by addUser runs updateTasks once. The checks run
		// when the access ends, so a document killed or taken out of its collection meanwhile is
		// skipped.
		DatabaseAccess.current().addIfAbsentPostDatabaseAccessRunner("updateTasksOfInstanceDocument" + getObjectID(), () -> {
			if (!isKillingInProgress() && InstanceDocumentUtil.hasParentCollection(this))
			{
				updateTasks();
			}
		});
	}

	/**
	 * One task node per task stage the collection manages, below the task folder of the
	 * document's folder; without task management the document has none.
	 */
	void updateTasks()
	{
		InstanceDocumentCollection collection = getInstanceDocumentCollection();
		TaxonomyConfigurationDPSection.TaskType taskType = collection.getTaskType();
		// Which stages get a task: collect whenever task management is on, approve unless the task
		// type is Collect, send only for CollectAndApproveAndSend; with management off all three
		// nodes are removed.
		boolean managed = collection.isTaskManagementActivated();
		updateTask(TaskStage.COLLECT, UserTaskType.COLLECT, managed);
		updateTask(TaskStage.APPROVE, UserTaskType.APPROVE, managed && taskType != TaxonomyConfigurationDPSection.TaskType.Collect);
		updateTask(TaskStage.SEND, UserTaskType.SEND, managed && taskType == TaxonomyConfigurationDPSection.TaskType.CollectAndApproveAndSend);
		// Clears the flag that setParentChanged set, since the nodes now lie in the current
		// folder's task folders.
		writeField(Boolean.FALSE, PARENT_CHANGED_INDEX, Transaction.current());
	}

	private void updateTask(TaskStage stage, UserTaskType userTaskType, boolean needed)
	{
		TaskUsersConfiguration configuration = getTaskUsersConfiguration(userTaskType);
		InstanceDocumentTaskNode taskNode = configuration.getTaskNode();
		// a stage whose task project folder the book's task tab has not chosen yet has no tasks
		if (!needed || getInstanceDocumentCollection().createTaskContainer(configuration.getProcessType()).getTaskProjectFolder() == null)
		{
			// The link is cleared before the node is killed, so the configuration never points at
			// a killed node.
			if (taskNode != null)
			{
				configuration.setTaskNode(null);
				taskNode.kill();
			}
			return;
		}
		InstanceDocumentFolder folder = InstanceDocumentUtil.getParentInstanceDocumentFolder(this);
		InstanceDocumentCollection collection = getInstanceDocumentCollection();
		// in the report unit root folder the tasks lie in the book's task folder of the stage itself
		TaskProjectFolder taskFolder = folder == collection.getReportUnitRootFolder()
				? (TaskProjectFolder) IdentifiableManager.current().getIdentifiableThrowRuntimeException(
						collection.createTaskContainer(configuration.getProcessType()).getTaskProjectFolder().getObjectID(), this)
				: folder.getOrCreateTaskFolder(stage);
		// A stage without a node gets a new one named after the document, bound to the stage's
		// process and this document, and linked in the configuration.
		if (taskNode == null)
		{
			taskNode = new InstanceDocumentTaskNode(getNameData());
			taskNode.assignProcess(configuration.getProcessType(), this);
			configuration.setTaskNode(taskNode);
		}
		// A node in another folder, as after a move, is detached from its old parent before it
		// joins the new task folder.
		if (taskNode.getParent() != taskFolder)
		{
			if (taskNode.getParent() != null)
			{
				taskNode.getParent().removeChild(taskNode);
			}
			taskFolder.addChild(taskNode);
		}
		// Runs on every call, so a renamed document or changed users reach the task node even when
		// nothing was created or moved.
		taskNode.update(getNameData(), getInstanceDocumentCollection().createTaskContainer(configuration.getProcessType()), configuration.createContainer());
	}

	protected void notifyElementUserChanged()
	{
		fireListenerModified();
	}

	// ------------------------------------------------------------------ tree

	@Override
	public InstanceDocumentTreeDataNode doCreateTreeDataNode()
	{
		boolean inCollection = InstanceDocumentUtil.hasParentCollection(this);
		InstanceDocumentCollection collection = inCollection ? getInstanceDocumentCollection() : null;
		// Outside a collection the collection ID is 0 and its name Name.NIL; the last flag is true
		// when the document holds plain values, tables not counted.
		return new InstanceDocumentTreeDataNode(getObjectID(), inCollection ? collection.getObjectID() : 0L, getNameData(),
				inCollection ? collection.getNameData() : Name.NIL, getClass().getName(), getWorkspaceType(),
				com.calnolio.identifiable.database.model.IdentifiableUtil.getURIPath(this), !getValueEntryMap().isEmpty());
	}

	/**
	 * Report units are killed only while their collection is open.
	 */
	@Override
	protected boolean isKillAllowed()
	{
		// A document outside any collection can always be killed.
		return !InstanceDocumentUtil.hasParentCollection(this)
				|| getInstanceDocumentCollection().getDocumentCollectionState() == TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Open;
	}

	/**
	 * A new document gets its partner element and currency in the collection's taxonomy (a copy
	 * that brings its partner element along keeps it) and is announced, and a moved one updates the
	 * configuration of the taxonomy, once the access is done.
	 */
	@Override
	protected void setParent(com.calnolio.sarah.database.model.util.HierarchyElement parent)
	{
		// Whether the document was in a collection is read before super.setParent changes the
		// parent, since that decides between creation and movement.
		boolean wasInCollection = InstanceDocumentUtil.hasParentCollection(this);
		super.setParent(parent);
		if (parent != null && InstanceDocumentUtil.hasParentCollection(this))
		{
			InstanceDocumentCollection collection = getInstanceDocumentCollection();
			if (!wasInCollection)
			{
				// Only a document without a partner element runs the CREATION step; the created
				// and added events follow either way.
				if (getPartnerDimensionElementUUID().isNIL())
				{
					InstanceDocumentTransactionExecutor.execute(InstanceDocumentTransactionExecutor.ExecutionKind.CREATION, collection, this);
				}
				com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentCreatedEvent.schedule(this);
				com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentAddedEvent.schedule(collection, this);
			}
			else
			{
				// A document that was already in a collection runs the MOVEMENT step; one taken
				// out of every collection triggers nothing here.
				InstanceDocumentTransactionExecutor.execute(InstanceDocumentTransactionExecutor.ExecutionKind.MOVEMENT, collection, this);
			}
		}
	}

	/**
	 * The document leaves the reconciliations and the taxonomy's partner dimension with it, and its
	 * task nodes go.
	 */
	@Override
	protected void doKill(Set<com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint> hints)
	{
		// The collection is resolved and told of the deletion while the document is still attached
		// to it.
		InstanceDocumentCollection collection = InstanceDocumentUtil.hasParentCollection(this) ? getInstanceDocumentCollection() : null;
		if (collection != null)
		{
			InstanceDocumentTransactionExecutor.execute(InstanceDocumentTransactionExecutor.ExecutionKind.DELETION, collection, this);
			collection.instanceDocumentKilled(this);
		}
		for (UserTaskType taskType : UserTaskType.values())
		{
			// Each task node is unlinked before it is killed with the same hints.
			InstanceDocumentTaskNode taskNode = getTaskUsersConfiguration(taskType).getTaskNode();
			if (taskNode != null)
			{
				getTaskUsersConfiguration(taskType).setTaskNode(null);
				taskNode.kill(hints);
			}
		}
		super.doKill(hints);
		// The deleted event is scheduled only after super.doKill has run.
		com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentDeletedEvent.schedule(this);
	}

	@Override
	public void scheduleModelEditEvent()
	{
		super.scheduleModelEditEvent();
		// While the document is being killed only the superclass's edit event goes out.
		if (!isKillingInProgress())
		{
			InstanceDocumentEditedEvent.schedule(this);
		}
	}

	/**
	 * State, IC flag, users with their tasks and the description; a referencing document adds its
	 * references.
	 */
	@Override
	@NotNull
	public Map<String, Object> getPanelData()
	{
		Map<String, Object> panelData = super.getPanelData();
		InstanceDocumentCollection collection = getInstanceDocumentCollection();
		panelData.put("parentCollection", collection.createIdentifiableView());
		panelData.put("instanceDocumentRootFolder", collection.getReportUnitRootFolder().createIdentifiableView());
		// keySelectedCurrency is null when the document has no currency of the collection.
		panelData.put("keySelectedCurrency", getSelectedCurrencyContainer());
		panelData.put("keyInstanceDocumentState", getInstanceDocumentState());
		panelData.put("keyIsICDataCollected", isICDataCollected());
		panelData.put("keyTaskType", collection.getTaskType());
		panelData.put("keyDataCollectionUsers", getCollectTaskUsers());
		panelData.put("keyApproveUsers", getApprovalTaskUsers());
		panelData.put("keySendUsers", getSendTaskUsers());
		panelData.put("keyDocumentCollectionState", collection.getDocumentCollectionState());
		panelData.put("descriptionMediaDocument", PersistentMediaDocument.toMediaDocument((PersistentMediaDocument) readField(DESCRIPTION_INDEX, Transaction.current())));
		return panelData;
	}

	/**
	 * Takes the name, the users and, where given, the currency and description.
	 */
	@Override
	public void setPanelData(Map<String, Object> panelData)
	{
		super.setPanelData(panelData);
		// Currency and description change only when the matching key holds a value of the right
		// type.
		if (panelData.get("keySelectedCurrency") instanceof InstanceDocumentCollectionCurrencyContainer)
		{
			setCurrencyIdentifier(((InstanceDocumentCollectionCurrencyContainer) panelData.get("keySelectedCurrency")).getCurrencyID());
		}
		if (panelData.get("descriptionMediaDocument") instanceof com.calnolio.lisa.doc.html.MediaDocument)
		{
			((PersistentMediaDocument) readField(DESCRIPTION_INDEX, Transaction.current()))
					.updateBy((com.calnolio.lisa.doc.html.MediaDocument) panelData.get("descriptionMediaDocument"), getObjectID());
		}
		// All three user lists are taken once the collect users key is present; an absent approve
		// or send key then clears that list.
		if (panelData.containsKey("keyDataCollectionUsers"))
		{
			updateUsers((InstanceDocumentTaskUsersContainer) panelData.get("keyDataCollectionUsers"),
					(InstanceDocumentTaskUsersContainer) panelData.get("keyApproveUsers"), (InstanceDocumentTaskUsersContainer) panelData.get("keySendUsers"));
		}
		scheduleModelEditEvent();
	}

	/**
	 * Writes what AbstractInstanceDocumentXMLImportHandler reads back.
	 */
	@Override
	protected void fillXMLElement2(LNElement element)
	{
		super.fillXMLElement2(element);
		// The state is written by name, the form that setDocumentState reads.
		element.setAttribute("documentState", XMLUtil.toString(getInstanceDocumentState().name()));
		PersistentMediaDocument.fillXMLElement(element, (PersistentMediaDocument) readField(DESCRIPTION_INDEX, Transaction.current()), "description");
		// The values are written by the same fillValuesXML that the copy constructor uses.
		fillValuesXML(element);
		element.addChild(getTaskUsersConfiguration(UserTaskType.COLLECT).getXMLElement("DataCollectionUsers"));
		element.addChild(getTaskUsersConfiguration(UserTaskType.APPROVE).getXMLElement("ApproveUsers"));
		element.addChild(getTaskUsersConfiguration(UserTaskType.SEND).getXMLElement("SendUsers"));
		if (getSendProtocol() != null)
		{
			element.addChild(getSendProtocol().getXMLElement("SendProtocol"));
		}
		if (getXBRLFile() != null)
		{
			element.addChild(getXBRLFile().getXMLElement("XBRLFile"));
		}
		String[] taskAttributes = {"dataCollectTaskOID", "approveTaskOID", "sendTaskOID"};
		UserTaskType[] taskTypes = {UserTaskType.COLLECT, UserTaskType.APPROVE, UserTaskType.SEND};
		// Stages without a task node write 0 as task OID.
		for (int i = 0; i < taskTypes.length; i++)
		{
			InstanceDocumentTaskNode taskNode = getTaskUsersConfiguration(taskTypes[i]).getTaskNode();
			element.setAttribute(taskAttributes[i], XMLUtil.toString(taskNode == null ? 0L : taskNode.getObjectID()));
		}
		LNElement violationElement = new LNElement("ViolationInformation");
		getViolationInformation().writeToXML(violationElement);
		element.addChild(violationElement);
	}

	/**
	 * Currency, partner element, IC flag, values, tables and comments.
	 */
	private void fillValuesXML(LNElement element)
	{
		// Currency and partner are written even when they are NIL.
		element.setAttribute("currencyIdentifier", XMLUtil.toString(getCurrencyIdentifier()));
		element.setAttribute("partnerDimensionUUID", XMLUtil.toString(getPartnerDimensionElementUUID()));
		element.setAttribute("isICDataCollected", XMLUtil.toString(isICDataCollected()));
		// Each value becomes a valueEntry element keyed by its concept UUID.
		getValueEntryMap().forEach((uuid, entry) -> {
			LNElement valueEntry = new LNElement("valueEntry");
			valueEntry.setAttribute("taxonomyNodeUUIDString", XMLUtil.toString(uuid));
			entry.fillXMLElement(valueEntry);
			element.addChild(valueEntry);
		});
		getTableValueEntryMap().forEach((table, rows) -> {
			LNElement tableElement = new LNElement("TableValueEntry");
			tableElement.setAttribute("taxonomyNodeUUIDString", XMLUtil.toString(table));
			// Each row becomes a RowListElement, empty rows included, and each of its cells a Row
			// element whose rowKey attribute holds the column identifier.
			for (PersistentMap<String, AbstractPersistentInstanceDocumentValueEntry> row : rows)
			{
				LNElement rowList = new LNElement("RowListElement");
				row.forEach((column, entry) -> {
					LNElement rowElement = new LNElement("Row");
					entry.fillXMLElement(rowElement);
					rowElement.setAttribute("rowKey", XMLUtil.toString(column));
					rowList.addChild(rowElement);
				});
				tableElement.addChild(rowList);
			}
			element.addChild(tableElement);
		});
		getCommentMap().forEach((key, comments) -> {
			LNElement commentEntry = new LNElement("commentEntry");
			// The key and all its comments are written into the same commentEntry element.
			key.fillXMLElement(commentEntry);
			comments.forEach(comment -> comment.fillXMLElement(commentEntry));
			element.addChild(commentEntry);
		});
	}

	// ------------------------------------------------------------------ persistence

	@Override
	public Object _ln_getFieldValue(int index)
	{
		// Indices below 12 belong to the superclass; for the rest, the index minus 12 selects an
		// own field, so 17 gives 5, the value map.
		if (index < 12)
		{
			return super._ln_getFieldValue(index);
		}
		switch (index - 12)
		{
			case 0: return currencyIdentifier;
			case 1: return partnerDimensionElementUUID;
			case 2: return documentState;
			case 3: return icDataCollected;
			case 4: return icAdjustmentCompleted;
			case 5: return valueEntryMap;
			case 6: return tableValueEntryMap;
			case 7: return commentMap;
			case 8: return collectTaskUsers;
			case 9: return approveTaskUsers;
			case 10: return sendTaskUsers;
			case 11: return violationInformation;
			case 12: return sendProtocol;
			case 13: return xbrlFile;
			case 14: return parentChanged;
			case 15: return revision;
			case 16: return editTimestamp;
			case 17: return changingUser;
			case 18: return description;
			case 19: return collectTimestamp;
			case 20: return approveTimestamp;
			case 21: return sendTimestamp;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void _ln_setFieldValue(int index, Object value)
	{
		if (index < 12)
		{
			super._ln_setFieldValue(index, value);
			return;
		}
		// Values are cast to the field's type, raw for the three maps.
		switch (index - 12)
		{
			case 0: currencyIdentifier = (UUID) value; return;
			case 1: partnerDimensionElementUUID = (UUID) value; return;
			case 2: documentState = (InstanceDocumentState) value; return;
			case 3: icDataCollected = (Boolean) value; return;
			case 4: icAdjustmentCompleted = (Boolean) value; return;
			case 5: valueEntryMap = (PersistentMap) value; return;
			case 6: tableValueEntryMap = (PersistentMap) value; return;
			case 7: commentMap = (PersistentMap) value; return;
			case 8: collectTaskUsers = (TaskUsersConfiguration) value; return;
			case 9: approveTaskUsers = (TaskUsersConfiguration) value; return;
			case 10: sendTaskUsers = (TaskUsersConfiguration) value; return;
			case 11: violationInformation = (ViolationInformation) value; return;
			case 12: sendProtocol = (ModelFile) value; return;
			case 13: xbrlFile = (ModelFile) value; return;
			case 14: parentChanged = (Boolean) value; return;
			case 15: revision = (Long) value; return;
			case 16: editTimestamp = (UTC) value; return;
			case 17: changingUser = (Name) value; return;
			case 18: description = (PersistentMediaDocument) value; return;
			case 19: collectTimestamp = (UTC) value; return;
			case 20: approveTimestamp = (UTC) value; return;
			case 21: sendTimestamp = (UTC) value; return;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	/**
	 * 12 inherited fields plus the 22 own ones.
	 */
	@Override
	public int _ln_getFieldCount()
	{
		return 34;
	}

	private static final String[] FIELD_NAMES = {"currencyIdentifier", "partnerDimensionElementUUID", "documentState", "icDataCollected",
			"icAdjustmentCompleted", "valueEntryMap", "tableValueEntryMap", "commentMap", "collectTaskUsers", "approveTaskUsers", "sendTaskUsers",
			"violationInformation", "sendProtocol", "xbrlFile", "parentChanged", "revision", "editTimestamp", "changingUser", "description",
			"collectTimestamp", "approveTimestamp", "sendTimestamp"};

	@Override
	public String _ln_getFieldName(int index)
	{
		if (index < 12)
		{
			return super._ln_getFieldName(index);
		}
		// Index 33 gives FIELD_NAMES[21], sendTimestamp; index 34 and above throw.
		if (index - 12 < FIELD_COUNT)
		{
			return FIELD_NAMES[index - 12];
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	@Override
	public boolean _ln_isSwappedField(int index)
	{
		if (index < 12)
		{
			return super._ln_isSwappedField(index);
		}
		if (index - 12 < FIELD_COUNT)
		{
			// None of the own fields is swapped.
			return false;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	// Own persistent fields follow the 12 fields of the superclass.
	private Object readField(int index, Transaction txn)
	{
		// VALUES_INDEX 5, for example, reads index 17 of the object.
		return _ln_getChangeManager(txn).getFieldValue(this, index + 12, txn);
	}

	private void writeField(Object value, int index, Transaction txn)
	{
		_ln_getChangeManager(txn).setFieldValue(this, index + 12, value, txn);
	}

	private Object readSwapField(int index, Transaction txn)
	{
		return txn.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwapField(Object value, int index, Transaction txn)
	{
		txn.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	/**
	 * The users of one task stage of a document, as views of users and user groups, and the task
	 * node that stands for the document in that stage.
	 */
	@Persistent
	public static class TaskUsersConfiguration extends DefaultPersistentObject implements DefaultObjectGraphMember
	{
		/**
		 * These fields are touched by name only in the _ln_ accessors; the methods below use
		 * readField and writeField at indices 0 to 3.
		 */
		private ProcessType processType;
		private PersistentList<IdentifiableView> editorsAndUserGroups;
		private PersistentList<IdentifiableView> watchersAndUserGroups;
		private InstanceDocumentTaskNode taskNode;

		private static final int PROCESS_INDEX = 0;
		private static final int EDITORS_INDEX = 1;
		private static final int WATCHERS_INDEX = 2;
		private static final int TASK_NODE_INDEX = 3;

		/**
		 * The task node is left unset, so a new configuration has none until updateTask creates
		 * one.
		 */
		TaskUsersConfiguration(ProcessType processType)
		{
			Transaction txn = Transaction.current();
			writeField(processType, PROCESS_INDEX, txn);
			writeField(new PersistentArrayList<IdentifiableView>(), EDITORS_INDEX, txn);
			writeField(new PersistentArrayList<IdentifiableView>(), WATCHERS_INDEX, txn);
		}

		public ProcessType getProcessType()
		{
			return (ProcessType) readField(PROCESS_INDEX, Transaction.current());
		}

		@Nullable
		public InstanceDocumentTaskNode getTaskNode()
		{
			return (InstanceDocumentTaskNode) readField(TASK_NODE_INDEX, Transaction.current());
		}

		public void setTaskNode(@Nullable InstanceDocumentTaskNode taskNode)
		{
			writeField(taskNode, TASK_NODE_INDEX, Transaction.current());
		}

		@SuppressWarnings("unchecked")
		PersistentList<IdentifiableView> list(UserType userType)
		{
			// EDITOR selects the editors list; every other user type selects the watchers.
			return (PersistentList<IdentifiableView>) readField(userType == UserType.EDITOR ? EDITORS_INDEX : WATCHERS_INDEX, Transaction.current());
		}

		/**
		 * The entries as given, and the users among them once each. A view of a user group stands
		 * for the group; the host's users and groups are told apart by their node type.
		 */
		public InstanceDocumentTaskUsersContainer createContainer()
		{
			// Copies the persistent lists, so changing the container leaves the configuration
			// untouched.
			List<IdentifiableView> editors = new ArrayList<>(list(UserType.EDITOR));
			List<IdentifiableView> watchers = new ArrayList<>(list(UserType.WATCHER));
			return new InstanceDocumentTaskUsersContainer(editors, new LinkedHashSet<>(editors), watchers, new LinkedHashSet<>(watchers));
		}

		void initByContainer(@Nullable InstanceDocumentTaskUsersContainer container)
		{
			// Both lists are cleared before refilling, so the container's content replaces the old
			// one completely.
			list(UserType.EDITOR).clear();
			list(UserType.WATCHER).clear();
			if (container != null)
			{
				list(UserType.EDITOR).addAll(container.getUsersAndUserGroups(UserType.EDITOR));
				list(UserType.WATCHER).addAll(container.getUsersAndUserGroups(UserType.WATCHER));
			}
		}

		/**
		 * Reads the users written by getXMLElement; a missing element leaves none.
		 */
		public void initByXMLElement(@Nullable LNElement element)
		{
			list(UserType.EDITOR).clear();
			list(UserType.WATCHER).clear();
			if (element == null)
			{
				return;
			}
			for (UserType userType : UserType.values())
			{
				// Each user type's entries are the children named after the type, each with the
				// oid and name attributes that getXMLElement writes.
				for (LNElement user : element.getChildren(userType.name()))
				{
					list(userType).add(new IdentifiableView(XMLUtil.getLong(user, "oid"), Name.safeValueOf(XMLUtil.getString(user, "name", null)), null));
				}
			}
		}

		LNElement getXMLElement(String name)
		{
			LNElement element = new LNElement(name);
			// Editors and watchers are written in UserType order, each entry as an element named
			// after its type.
			for (UserType userType : UserType.values())
			{
				for (IdentifiableView view : list(userType))
				{
					LNElement user = new LNElement(userType.name());
					user.setAttribute("oid", XMLUtil.toString(view.getObjectID()));
					user.setAttribute("name", XMLUtil.toString(String.valueOf(view.getNameData())));
					element.addChild(user);
				}
			}
			return element;
		}

		public Object _ln_getFieldValue(int index)
		{
			switch (index)
			{
				case 0: return processType;
				case 1: return editorsAndUserGroups;
				case 2: return watchersAndUserGroups;
				case 3: return taskNode;
				default: throw new IllegalStateException("wrong index: " + index);
			}
		}

		@SuppressWarnings("unchecked")
		public void _ln_setFieldValue(int index, Object value)
		{
			switch (index)
			{
				case 0: processType = (ProcessType) value; return;
				case 1: editorsAndUserGroups = (PersistentList<IdentifiableView>) value; return;
				case 2: watchersAndUserGroups = (PersistentList<IdentifiableView>) value; return;
				case 3: taskNode = (InstanceDocumentTaskNode) value; return;
				default: throw new IllegalStateException("wrong index: " + index);
			}
		}

		@Override
		public int _ln_getFieldCount()
		{
			return 4;
		}

		public String _ln_getFieldName(int index)
		{
			switch (index)
			{
				case 0: return "processType";
				case 1: return "editorsAndUserGroups";
				case 2: return "watchersAndUserGroups";
				case 3: return "taskNode";
				default: throw new IllegalStateException("wrong index: " + index);
			}
		}

		public boolean _ln_isSwappedField(int index)
		{
			// Only indices 0 to 3 exist; any other throws.
			if (index < 0 || index > 3)
			{
				throw new IllegalStateException("wrong index: " + index);
			}
			return false;
		}

		private Object readField(int index, Transaction txn)
		{
			// Unlike in the outer class, indices start at 0 with no offset.
			return _ln_getChangeManager(txn).getFieldValue(this, index, txn);
		}

		private void writeField(Object value, int index, Transaction txn)
		{
			_ln_getChangeManager(txn).setFieldValue(this, index, value, txn);
		}

		public TaskUsersConfiguration(LogConstructorElement element)
		{
			super(element);
		}

		public TaskUsersConfiguration(InstanceConstructorElement element)
		{
			super(element);
		}
	}
}
