/*
 * Holds a book's persistent state in fields 12 to 30 and keeps the state derived from it in step.
 * Storing a taxonomy rewrites the zipped taxonomy and its serialized cache together and drops the
 * copies TaxonomyCaches loaded for the transaction. Changes to the taxonomy, currencies or IC
 * adjustment rebuild the reconciliation cache and tell clients through scheduled events. Every
 * constructor that builds a book runs initFields first so the getters find values. The XML
 * constructor hands task project folders, chats and the reconciliation to import finalizers,
 * because the objects they refer to arrive later. Copies finish in a post-database-access runner
 * that remaps the partner dimension.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.node.DOMDescriptionRootNode;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.MilestoneRootElement;
import com.calnolio.common.dom.taxonomy.elements.NamespaceRootElement;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatKeyContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatMessageEntryContainer;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState;
import java.util.LinkedHashMap;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.EnumRootElement;
import com.calnolio.common.dom.taxonomy.elements.InstanceDocumentConfigurationHolder;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionElementNode;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.RuleRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.util.PersistentMediaDocument;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentCollectionCreatedEvent;
import com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentCollectionDeletedEvent;
import com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentCollectionEditedEvent;
import com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentFolderRemovedEvent;
import com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentRemovedEvent;
import com.calnolio.lib.grouprep1_imdb.events.ReconciliationModelEvent;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationUpdateOperation;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCurrencyConversionEntry;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport;
import com.calnolio.lib.grouprep1_shared.container.ProcessType;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ValueOrDetailInformationContainer;
import com.calnolio.lib.grouprep1_shared.container.ZippedTaxonomy;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.database.model.task.TaskProjectFolder;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.Tree;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.server.file.io.UploadFile;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.time.point.Date;
import ln.base_encode.Encodings;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_util.ExceptionDescriptionGenerator;
import ln.base_util.IteratorUtil;
import ln.imdb.DatabaseAccess;
import ln.imdb.locking.LockOwner;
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
 * The book: a collection of report units ({@link GroupReportCollection} for group reporting,
 * {@link EBalanceCollection} for e-balance) with the taxonomy they report in.
 * <p>
 * Below it lie three root folders, for report units, data sources and assignment tables. The book
 * keeps its taxonomy zipped, together with a zipped taxonomy cache for the clients; both are loaded
 * through {@link TaxonomyCaches}. It further keeps the currencies of its report units with their
 * conversion rates into the group currency, its state, the task configuration with milestones and
 * the folders of task projects that take its tasks, and the reconciliation of the report units
 * ({@link ReconciliationCache}).
 * <p>
 * Persistent fields 0 to 11 belong to {@link AbstractTaxonomyElement}; this class adds its own
 * from 12.
 */
public abstract class InstanceDocumentCollection extends AbstractTaxonomyFolder implements ExceptionDescriptionGenerator, DefaultObjectGraphMember
{
	/**
	 * The zipped taxonomy as ZippedTaxonomy writes it; loading, editing, the checksum and the
	 * export all start from these bytes.
	 */
	private byte[] taxonomyObjectByteArray;
	/**
	 * A gzipped, Java-serialized TaxonomyCache of the same taxonomy. storeTaxonomy and the XML
	 * constructor write it together with the taxonomy bytes, so both describe one taxonomy.
	 */
	private byte[] taxonomyCacheByteArray;
	private String taxonomyFileName;
	private PersistentList<InstanceDocumentCurrency> currencies;
	/**
	 * Refers to one of the entries of currencies itself; the constructors pick it from the list,
	 * so equality with list entries and conversion map keys holds.
	 */
	private InstanceDocumentCurrency groupCurrency;
	/**
	 * Keyed by the currency objects of currencies; a currency without an entry has no rates yet.
	 */
	private PersistentMap<InstanceDocumentCurrency, CurrencyConversionRates> currencyConversionMap;
	private InstanceDocumentCollectionState documentCollectionState;
	private boolean archived;
	private TaskType taskType;
	private boolean taskManagementActivated;
	private boolean icAdjustmentActivated;
	private boolean icAdjustmentCompleted;
	/**
	 * A linked map, so milestones keep their insertion order in the task container, in XML and
	 * when the IC adjustment milestone is searched.
	 */
	private PersistentMap<UUID, MilestoneContainer> milestones;
	private PersistentMap<ProcessType, TaskProjectFolder> taskProjectFolders;
	/**
	 * Keys are a process type name plus ".start" or ".end", for example "COLLECT.start".
	 */
	private PersistentMap<String, Date> taskDays;
	private PersistentMediaDocument description;
	private ReconciliationCache reconciliationCache;
	private String ericVersion;
	/**
	 * Descriptions of the approve and send tasks only; the collect task uses description.
	 */
	private PersistentMap<ProcessType, PersistentMediaDocument> taskDescriptions;

	/**
	 * Who holds the book while a transaction changes its documents; not persistent.
	 */
	private transient LockOwner lockOwner;

	/**
	 * These indices are relative to the first own field; readField and writeField add 12.
	 */
	private static int TAXONOMY_INDEX = 0;
	private static int TAXONOMY_CACHE_INDEX = 1;
	private static int TAXONOMY_FILE_NAME_INDEX = 2;
	private static int CURRENCIES_INDEX = 3;
	private static int GROUP_CURRENCY_INDEX = 4;
	private static int CONVERSION_INDEX = 5;
	private static int STATE_INDEX = 6;
	private static int ARCHIVED_INDEX = 7;
	private static int TASK_TYPE_INDEX = 8;
	private static int TASK_MANAGEMENT_INDEX = 9;
	private static int IC_ADJUSTMENT_INDEX = 10;
	private static int IC_ADJUSTMENT_COMPLETED_INDEX = 11;
	private static int MILESTONES_INDEX = 12;
	private static int TASK_FOLDERS_INDEX = 13;
	private static int TASK_DAYS_INDEX = 14;
	private static int DESCRIPTION_INDEX = 15;
	private static int RECONCILIATION_INDEX = 16;
	private static int ERIC_VERSION_INDEX = 17;
	private static int TASK_DESCRIPTIONS_INDEX = 18;
	/**
	 * FIELD_COUNT, FIELD_NAMES and the switches in the _ln_ accessors must stay aligned: a new
	 * field needs an index, a name, a case in both switches and a higher count.
	 */
	private static int FIELD_COUNT = 19;

	/**
	 * Ordered like the index constants: FIELD_NAMES[3] is "currencies" for CURRENCIES_INDEX 3,
	 * persistent field 15.
	 */
	private static final String[] FIELD_NAMES = {"taxonomyObjectByteArray", "taxonomyCacheByteArray", "taxonomyFileName", "currencies", "groupCurrency",
			"currencyConversionMap", "documentCollectionState", "archived", "taskType", "taskManagementActivated", "icAdjustmentActivated",
			"icAdjustmentCompleted", "milestones", "taskProjectFolders", "taskDays", "description", "reconciliationCache", "ericVersion",
			"taskDescriptions"};

	/**
	 * A new book of the workspace type with an empty taxonomy and no root folders; the creator
	 * adds them with {@link #initRootFolders} or from a template.
	 */
	protected InstanceDocumentCollection(TaxonomyWorkspaceType workspaceType)
	{
		super(workspaceType);
		// initFields runs right after super, because the getters and the Boolean unboxing below
		// need values in every field it writes.
		initFields();
		// The taxonomy is stored without an edit event; the creation event at the end announces
		// the new book instead.
		storeTaxonomy(createEmptyTaxonomy(), false);
		setSymbol(workspaceType.isGroupReporting() ? Symbol.INSTANCE_DOCUMENT_COLLECTION_16 : Symbol.TAXONOMY_16);
		setTree(new Tree(getObjectID()));
		InstanceDocumentCollectionCreatedEvent.schedule(this);
	}

	/**
	 * Reads what fillXMLElement2 writes; the root folders come with the children of the
	 * element.
	 */
	protected InstanceDocumentCollection(LNElement element)
	{
		super(element);
		initFields();
		Transaction txn = Transaction.current();
		// The attribute holds the zipped taxonomy bytes in Base64, as fillXMLElement2 writes them.
		writeField(Base64.getDecoder().decode(XMLUtil.getString(element, "taxonomy")), TAXONOMY_INDEX, txn);
		// The cache is not part of the XML; it is rebuilt by unzipping the bytes just read.
		writeField(createTaxonomyCacheBytes(new ZippedTaxonomy(getTaxonomyObjectByteArray()).getTaxonomy(this)), TAXONOMY_CACHE_INDEX, txn);
		writeField(XMLUtil.getString(element, "taxonomyFileName", null), TAXONOMY_FILE_NAME_INDEX, txn);
		for (LNElement currencyElement : element.getChildren("Currency"))
		{
			InstanceDocumentCurrency currency = new InstanceDocumentCurrency(currencyElement);
			getCurrencies().add(currency);
			// Rates are read from a "Rates" child of each currency and keyed by the currency
			// object just added to the list.
			LNElement ratesElement = currencyElement.getChild("Rates");
			if (ratesElement != null)
			{
				getCurrencyConversionMap().put(currency, new CurrencyConversionRates(ratesElement));
			}
		}
		// The group currency is stored as an identifier and resolved against the currencies read
		// above; when none matches it stays unset.
		UUID groupCurrencyID = XMLUtil.getUUIDOrNIL(element, "groupCurrency");
		for (InstanceDocumentCurrency currency : getCurrencies())
		{
			if (currency.getIdentifier().equals(groupCurrencyID))
			{
				writeField(currency, GROUP_CURRENCY_INDEX, txn);
			}
		}
		// Missing attributes fall back to the defaults of a new book, "Open" and Collect; an
		// unknown name makes valueOf throw and fails the import.
		writeField(InstanceDocumentCollectionState.valueOf(XMLUtil.getString(element, "documentCollectionState", "Open")), STATE_INDEX, txn);
		writeField(XMLUtil.getBoolean(element, "isArchived", false), ARCHIVED_INDEX, txn);
		writeField(TaskType.valueOf(XMLUtil.getString(element, "taskType", TaskType.Collect.name())), TASK_TYPE_INDEX, txn);
		writeField(XMLUtil.getBoolean(element, "isTaskManagementActivated", false), TASK_MANAGEMENT_INDEX, txn);
		writeField(XMLUtil.getBoolean(element, "isICAdjustmentActivated", false), IC_ADJUSTMENT_INDEX, txn);
		writeField(XMLUtil.getBoolean(element, "isICAdjustmentCompleted", false), IC_ADJUSTMENT_COMPLETED_INDEX, txn);
		writeField(XMLUtil.getString(element, "ericVersion", null), ERIC_VERSION_INDEX, txn);
		writeField(PersistentMediaDocument.fromXMLElement(element, "description", this, getObjectID()), DESCRIPTION_INDEX, txn);
		for (LNElement milestoneElement : element.getChildren("Milestone"))
		{
			MilestoneContainer milestone = new MilestoneContainer(milestoneElement, null, null);
			getMilestones().put(milestone.getUUID(), milestone);
		}
		for (LNElement folderElement : element.getChildren("TaskProjectFolder"))
		{
			// the task project may come later in the file
			ProcessType processType = ProcessType.valueOf(XMLUtil.getString(folderElement, "processType"));
			long folderID = XMLUtil.getLong(folderElement, "oid");
			XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer((XMLImportFinalizer.Finalizer) () -> getTaskProjectFolders().put(processType,
					IdentifiableManager.current().getIdentifiableThrowRuntimeException(folderID, this)));
		}
		for (LNElement dayElement : element.getChildren("TaskDay"))
		{
			// The day is decoded with the same Encodings scheme that fillXMLElement2 uses to write
			// it.
			getTaskDays().put(XMLUtil.getString(dayElement, "key"), (Date) Encodings.decodeFromXML(XMLUtil.getString(dayElement, "day")));
		}
		for (LNElement descriptionElement : element.getChildren("TaskDescription"))
		{
			getTaskDescriptions().put(ProcessType.valueOf(XMLUtil.getString(descriptionElement, "processType")),
					PersistentMediaDocument.fromXMLElement(descriptionElement, "description", this, getObjectID()));
		}
		LNElement chats = element.getChild("ReconciliationChats");
		// the report units come later in the file: their chats and reconciliation are read once all are there
		XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer((XMLImportFinalizer.Finalizer) () -> {
			if (chats != null)
			{
				// Only a book with chats replaces the empty cache that initFields created.
				writeField(new ReconciliationCache(getObjectID(), chats), RECONCILIATION_INDEX, Transaction.current());
			}
			rebuildReconciliationCache();
		});
		// As in every constructor that builds a book, the tree is created for this book's object
		// id.
		setTree(new Tree(getObjectID()));
	}

	/**
	 * Copy constructor: the copy gets the taxonomy, currencies, rates, settings and milestones of
	 * the original and is open; its root folders and report units are copied by the caller.
	 */
	protected InstanceDocumentCollection(InstanceDocumentCollection original)
	{
		super(original);
		initFields();
		// The copy keeps the Open state and the empty description and task descriptions that
		// initFields set, because copySettings leaves them out.
		copySettings(original);
		// copySettings skips the task type so initByTemplate keeps the book's own; a plain copy
		// takes the original's here.
		writeField(original.getTaskType(), TASK_TYPE_INDEX, Transaction.current());
		setTree(new Tree(getObjectID()));
	}

	/**
	 * Restore constructor: it skips initFields, so every field holds what the persistence layer
	 * sets through _ln_setFieldValue.
	 */
	public InstanceDocumentCollection(LogConstructorElement element)
	{
		super(element);
	}

	public InstanceDocumentCollection(InstanceConstructorElement element)
	{
		super(element);
	}

	private void initFields()
	{
		// Writes every own field except the taxonomy bytes and cache, the file name, the group
		// currency and ericVersion; those are written by each caller.
		Transaction txn = Transaction.current();
		writeField(new PersistentArrayList<InstanceDocumentCurrency>(), CURRENCIES_INDEX, txn);
		writeField(new PersistentHashMap<InstanceDocumentCurrency, CurrencyConversionRates>(), CONVERSION_INDEX, txn);
		writeField(InstanceDocumentCollectionState.Open, STATE_INDEX, txn);
		// The flags are written as Boolean objects because their getters cast and unbox, and a
		// null would throw.
		writeField(Boolean.FALSE, ARCHIVED_INDEX, txn);
		writeField(TaskType.Collect, TASK_TYPE_INDEX, txn);
		writeField(Boolean.FALSE, TASK_MANAGEMENT_INDEX, txn);
		writeField(Boolean.FALSE, IC_ADJUSTMENT_INDEX, txn);
		writeField(Boolean.FALSE, IC_ADJUSTMENT_COMPLETED_INDEX, txn);
		writeField(new PersistentLinkedHashMap<UUID, MilestoneContainer>(), MILESTONES_INDEX, txn);
		writeField(new PersistentHashMap<ProcessType, TaskProjectFolder>(), TASK_FOLDERS_INDEX, txn);
		writeField(new PersistentHashMap<String, Date>(), TASK_DAYS_INDEX, txn);
		writeField(new PersistentMediaDocument(), DESCRIPTION_INDEX, txn);
		// The reconciliation cache is bound to this book's object id, so super must have assigned
		// it first.
		writeField(new ReconciliationCache(getObjectID()), RECONCILIATION_INDEX, txn);
		writeField(new PersistentHashMap<ProcessType, PersistentMediaDocument>(), TASK_DESCRIPTIONS_INDEX, txn);
	}

	/**
	 * Taxonomy, currencies, rates, task configuration and milestones of another book, but not its
	 * process steps (the task type); the currencies and milestones are copies, so both books change
	 * them apart.
	 */
	private void copySettings(InstanceDocumentCollection original)
	{
		Transaction txn = Transaction.current();
		writeField(original.getTaxonomyObjectByteArray(), TAXONOMY_INDEX, txn);
		writeField(original.getTaxonomyForCache(), TAXONOMY_CACHE_INDEX, txn);
		// There is no getter for the file name, so the original's field is read directly.
		writeField(original.readField(TAXONOMY_FILE_NAME_INDEX, txn), TAXONOMY_FILE_NAME_INDEX, txn);
		// Clearing first lets initByTemplate call this on a book that already has currencies; they
		// are replaced, not merged.
		getCurrencies().clear();
		getCurrencyConversionMap().clear();
		for (InstanceDocumentCurrency currency : original.getCurrencies())
		{
			// Each currency is copied through its XML element, so this book gets its own currency
			// objects.
			InstanceDocumentCurrency copy = new InstanceDocumentCurrency(currency.getLNXMLElement("Currency"));
			getCurrencies().add(copy);
			// The rates are looked up under the original's currency and stored under its copy, so
			// the map stays keyed by this book's list entries.
			CurrencyConversionRates rates = original.getCurrencyConversionMap().get(currency);
			if (rates != null)
			{
				getCurrencyConversionMap().put(copy, new CurrencyConversionRates(rates));
			}
			// When the original's group currency is not among its currencies, this book's group
			// currency is left as it was.
			if (currency.equals(original.getGroupCurrency()))
			{
				writeField(copy, GROUP_CURRENCY_INDEX, txn);
			}
		}
		// IC adjustment completed is not copied and keeps this book's value.
		writeField(original.isTaskManagementActivated(), TASK_MANAGEMENT_INDEX, txn);
		writeField(original.isICAdjustmentActivated(), IC_ADJUSTMENT_INDEX, txn);
		writeField(original.readField(ERIC_VERSION_INDEX, txn), ERIC_VERSION_INDEX, txn);
		getMilestones().clear();
		for (MilestoneContainer milestone : original.getMilestones().values())
		{
			// Milestones keep their UUIDs, so references by milestone id also hold in the copy.
			getMilestones().put(milestone.getUUID(), new MilestoneContainer(milestone.getXMLElement("Milestone"), null, null));
		}
		// Task days and task project folders are merged with putAll, not cleared, and the folders
		// are the same folder objects as the original's.
		getTaskDays().putAll(original.getTaskDays());
		getTaskProjectFolders().putAll(original.getTaskProjectFolders());
	}

	/**
	 * The empty report structure: the concept root, the field groups, the dimensions with the partner
	 * and the currency dimension, rules, enumerations, the reconciliations over the partner dimension,
	 * the milestones, the namespaces and the documentation.
	 */
	private static Taxonomy createEmptyTaxonomy()
	{
		// One execution context serves all additions to the new taxonomy.
		DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
		Taxonomy taxonomy = new Taxonomy();
		taxonomy.addChild(context, new ConceptRootElement());
		taxonomy.addChild(context, new com.calnolio.common.dom.taxonomy.elements.FieldGroupRootElement());
		DimensionRootElement dimensionRoot = new DimensionRootElement();
		taxonomy.addChild(context, dimensionRoot);
		PartnerDimensionNode partnerDimension = new PartnerDimensionNode();
		dimensionRoot.addChild(context, partnerDimension);
		dimensionRoot.addChild(context, new CurrencyDimensionNode());
		taxonomy.addChild(context, new RuleRootElement());
		taxonomy.addChild(context, new EnumRootElement());
		ReconciliationRootElement reconciliationRoot = new ReconciliationRootElement();
		taxonomy.addChild(context, reconciliationRoot);
		// Points the reconciliation root at the partner dimension created above, once both are in
		// the taxonomy.
		reconciliationRoot.getEditController().setValue(null, "keyPartnerDimension", partnerDimension);
		taxonomy.addChild(context, new MilestoneRootElement());
		taxonomy.addChild(context, new NamespaceRootElement());
		taxonomy.addChild(context, new DOMDescriptionRootNode());
		return taxonomy;
	}

	// ------------------------------------------------------------------ root folders and templates

	/**
	 * Adds the three root folders: report units, data sources, assignment tables.
	 */
	public void initRootFolders(TaxonomyWorkspaceType workspaceType)
	{
		// The three folders are added in this order; checkAddChildIsAllowed rejects any of them a
		// second time.
		addChild(new InstanceDocumentFolder(workspaceType));
		addChild(new InstanceDocumentDataSourceFolder(workspaceType));
		addChild(new InstanceDocumentAssignmentTableFolder(workspaceType));
	}

	/**
	 * Adds root folders like the template's, with the export settings of its report unit folder.
	 */
	public void initRootFoldersByTemplate(InstanceDocumentCollection template)
	{
		InstanceDocumentFolder reportUnitFolder = new InstanceDocumentFolder(getWorkspaceType());
		addChild(reportUnitFolder);
		// The folder is configured from the template's report unit folder after it has been added
		// to the book.
		reportUnitFolder.initByTemplate(template.getReportUnitRootFolder());
		addChild(new InstanceDocumentDataSourceFolder(getWorkspaceType()));
		addChild(new InstanceDocumentAssignmentTableFolder(getWorkspaceType()));
	}

	/**
	 * Takes over the template's taxonomy, currencies and settings, and copies its folders and
	 * report units, with values as the container chooses, and its assignment tables and data
	 * sources where it says so; once the access is done, the copied units have elements of their
	 * own in the partner dimension, and the template's units none.
	 */
	public void initByTemplate(InstanceDocumentCollection template, ValueOrDetailInformationContainer valueOrDetailInformation)
	{
		copySettings(template);
		// copySettings replaced the taxonomy bytes, so taxonomies already loaded for this book
		// would be out of date.
		TaxonomyCaches.removeContexts(this);
		List<String> flags = new ArrayList<>();
		ValueOrDetailInformationContainer.ValueOrDetailInformationEnum kind = valueOrDetailInformation.getValueOrDetailInformationEnum();
		// The choice becomes copy flags. For example, WITH_DETAIL_INFORMATION_VALUES_AND_COMMENTS
		// gives "CopyAll" and "CopyComments", plus "hasNoAssignmentTables" when assignment tables
		// are not transferred.
		if (kind == ValueOrDetailInformationContainer.ValueOrDetailInformationEnum.WITH_DETAIL_INFORMATION_AND_VALUES
				|| kind == ValueOrDetailInformationContainer.ValueOrDetailInformationEnum.WITH_DETAIL_INFORMATION_VALUES_AND_COMMENTS)
		{
			flags.add("CopyAll");
		}
		if (kind == ValueOrDetailInformationContainer.ValueOrDetailInformationEnum.WITH_DETAIL_INFORMATION_VALUES_AND_COMMENTS)
		{
			flags.add("CopyComments");
		}
		// Boolean.TRUE.equals counts a null answer as no.
		if (!Boolean.TRUE.equals(valueOrDetailInformation.isTransferAssignmentTables()))
		{
			flags.add("hasNoAssignmentTables");
		}
		// One context serves every copy below, so its old-to-new map covers assignment tables,
		// report units and data sources alike.
		CopyContext context = new CopyContext(flags.toArray(new String[0]));
		// Assignment tables are copied before the report units, and data sources last.
		if (Boolean.TRUE.equals(valueOrDetailInformation.isTransferAssignmentTables()))
		{
			for (HierarchyElement child : template.getAssignmentTableRootFolder().getSortableChildren())
			{
				((AbstractTaxonomyElement) child).createTemplateCopy(getAssignmentTableRootFolder(), context);
			}
		}
		for (HierarchyElement child : template.getReportUnitRootFolder().getSortableChildren())
		{
			((AbstractTaxonomyElement) child).createTemplateCopy(getReportUnitRootFolder(), context);
		}
		if (Boolean.TRUE.equals(valueOrDetailInformation.isTransferDataSources()))
		{
			for (HierarchyElement child : template.getDataSourceRootFolder().getSortableChildren())
			{
				((AbstractTaxonomyElement) child).createTemplateCopy(getDataSourceRootFolder(), context);
			}
		}
		// The partner dimension is remapped only once the database access ends, after all copies
		// exist.
		createPostDatabaseAccessRunnerForCopy(context);
		InstanceDocumentCollectionEditedEvent.schedule(this);
	}

	private <T> T rootFolder(Class<T> type)
	{
		// Returns the first child of the type; a book whose root folders have not been added yet
		// makes this throw.
		for (Node child : getChildren())
		{
			if (type.isInstance(child))
			{
				return type.cast(child);
			}
		}
		throw new IllegalStateException("The collection " + getObjectID() + " has no " + type.getSimpleName());
	}

	public InstanceDocumentFolder getReportUnitRootFolder()
	{
		return rootFolder(InstanceDocumentFolder.class);
	}

	public InstanceDocumentDataSourceFolder getDataSourceRootFolder()
	{
		return rootFolder(InstanceDocumentDataSourceFolder.class);
	}

	public InstanceDocumentAssignmentTableFolder getAssignmentTableRootFolder()
	{
		return rootFolder(InstanceDocumentAssignmentTableFolder.class);
	}

	/**
	 * Only the three kinds of root folder, each once, may be added to a book.
	 */
	@Override
	protected void checkAddChildIsAllowed(AbstractTaxonomyElement child)
	{
		boolean rootFolder = child instanceof InstanceDocumentFolder || child instanceof InstanceDocumentDataSourceFolder
				|| child instanceof InstanceDocumentAssignmentTableFolder;
		// Compares exact classes, so a second InstanceDocumentFolder throws a user-facing error,
		// as does any child that is not one of the three root folder kinds.
		if (!rootFolder || getChildren().stream().anyMatch(c -> c.getClass() == child.getClass()))
		{
			throw new IllegalUserActionException(UIText.DE("Die Mappe nimmt nur ihre drei Stammordner auf."));
		}
	}

	/**
	 * The root folders stay where they are.
	 */
	@Override
	protected void checkMoveChildIsAllowed(AbstractTaxonomyElement child)
	{
		// Always throws: no child of a book can be moved.
		throw new IllegalUserActionException(UIText.DE("Die Stammordner einer Mappe können nicht verschoben werden."));
	}

	// ------------------------------------------------------------------ iterators

	/**
	 * The report units and their folders, depth first.
	 */
	public Iterator<AbstractTaxonomyElement> getInstanceDocumentsAndFoldersIterator()
	{
		return InstanceDocumentUtil.getInstanceDocumentsAndFoldersIterator(this);
	}

	public Iterator<AbstractInstanceDocument> getInstanceDocumentIterator()
	{
		return InstanceDocumentUtil.getInstanceDocumentIterator(this);
	}

	public Iterator<InstanceDocumentAssignmentTable> getAssignmentTableIterator()
	{
		return InstanceDocumentUtil.getAssignmentTableIterator(this);
	}

	public Iterator<InstanceDocumentDataSource> getDataSourceIterator()
	{
		return InstanceDocumentUtil.getDataSourceIterator(this);
	}

	/**
	 * The data sources the report unit can import from.
	 */
	public int getAvailableDataSourcesNumber(@NotNull AbstractInstanceDocument instanceDocument)
	{
		// Counts the data sources whose isAvailableFor accepts the report unit; a book without
		// data sources gives 0.
		int count = 0;
		for (Iterator<InstanceDocumentDataSource> it = getDataSourceIterator(); it.hasNext(); )
		{
			if (it.next().isAvailableFor(instanceDocument))
			{
				count++;
			}
		}
		return count;
	}

	public boolean checkIfAnyReportUnitIsApproved()
	{
		// Every state other than OPEN counts, so a sent report unit also makes this true.
		return IteratorUtil.buildStream(getInstanceDocumentIterator()).anyMatch(d -> d.getInstanceDocumentState() != InstanceDocumentState.OPEN);
	}

	public boolean checkIfAnyReportUnitIsSend()
	{
		return IteratorUtil.buildStream(getInstanceDocumentIterator()).anyMatch(d -> d.getInstanceDocumentState() == InstanceDocumentState.SEND);
	}

	// ------------------------------------------------------------------ taxonomy

	public byte[] getTaxonomyObjectByteArray()
	{
		return (byte[]) readField(TAXONOMY_INDEX, Transaction.current());
	}

	/**
	 * The zipped taxonomy cache that clients read the taxonomy through.
	 */
	public byte[] getTaxonomyForCache()
	{
		return (byte[]) readField(TAXONOMY_CACHE_INDEX, Transaction.current());
	}

	/**
	 * The taxonomy as cached for this transaction and the application; callers must not change it.
	 */
	public Taxonomy getOrLoadTaxonomy()
	{
		return TaxonomyCaches.getTaxonomy(this);
	}

	public TaxonomyCache getOrLoadTaxonomyCache()
	{
		return TaxonomyCaches.getTaxonomyCache(this);
	}

	public TaxonomyDependencyCache getOrLoadTaxonomyDependencyCache()
	{
		return TaxonomyCaches.getTaxonomyDependencyCache(this);
	}

	/**
	 * A copy of the taxonomy of its own, to change and store; the same copy for the whole
	 * transaction until a taxonomy is stored.
	 */
	public Taxonomy getTaxonomyForEditing()
	{
		// The copy is kept in the transaction's context under this book and the editing key, so
		// repeated calls in one transaction return the same object.
		return Transaction.current().computeContextIfAbsent(this, TaxonomyCaches.editingTaxonomyContextKey,
				() -> new ZippedTaxonomy(getTaxonomyObjectByteArray()).getTaxonomy(this));
	}

	/**
	 * Keeps the taxonomy zipped, with its cache, and drops the loaded copies.
	 *
	 * @param scheduleEvent whether clients learn of the change
	 */
	public void storeTaxonomy(Taxonomy taxonomy, boolean scheduleEvent)
	{
		Transaction txn = Transaction.current();
		// The bytes and the cache are written before the contexts are dropped, so the next load in
		// this transaction reads the new taxonomy.
		writeField(new ZippedTaxonomy(taxonomy).getZippedTaxonomyByteArray(), TAXONOMY_INDEX, txn);
		writeField(createTaxonomyCacheBytes(taxonomy), TAXONOMY_CACHE_INDEX, txn);
		TaxonomyCaches.removeContexts(this);
		if (scheduleEvent)
		{
			InstanceDocumentCollectionEditedEvent.schedule(this);
		}
	}

	private static byte[] createTaxonomyCacheBytes(Taxonomy taxonomy)
	{
		// The cache is Java-serialized into memory and then gzipped.
		try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(new TaxonomyCache(taxonomy));
			// Flushes the object stream's buffer so the byte array read next holds the whole
			// object.
			out.flush();
			return FileSupport.gZip(bytes.toByteArray());
		}
		catch (IOException e)
		{
			// The I/O failure becomes unchecked, so constructors and storeTaxonomy need no throws
			// clause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Stores the taxonomy that the documents already follow and reconciles them again.
	 */
	public void updateTaxonomy(Taxonomy newTaxonomy)
	{
		// With the event scheduled; the reconciliation is rebuilt after the store, so it reads the
		// new taxonomy.
		storeTaxonomy(newTaxonomy, true);
		rebuildReconciliationCache();
	}

	/**
	 * Replaces the taxonomy: the differences to the stored one are applied to the report units,
	 * assignment tables and currencies where updateDocuments is set, else the new taxonomy is only
	 * stored.
	 */
	public void updateTaxonomy(Taxonomy newTaxonomy, boolean updateDocuments, boolean rebuildReconciliation, boolean scheduleEvent)
	{
		// TaxonomyUpdater compares the taxonomy loaded now with the new one. When updateDocuments
		// is true, this method neither stores the taxonomy nor rebuilds the reconciliation, so
		// rebuildReconciliation and scheduleEvent have no effect here.
		new TaxonomyUpdater(getOrLoadTaxonomy(), newTaxonomy, this, updateDocuments).calculateChangesAndUpdate();
		if (!updateDocuments)
		{
			storeTaxonomy(newTaxonomy, scheduleEvent);
			if (rebuildReconciliation)
			{
				rebuildReconciliationCache();
			}
		}
	}

	/**
	 * Takes an uploaded taxonomy as the book's.
	 */
	public void uploadTaxonomy(ZippedTaxonomy zippedTaxonomy)
	{
		// Applies the differences to the documents, rebuilds the reconciliation and schedules the
		// event.
		updateTaxonomy(zippedTaxonomy.getTaxonomy(this), true, true, true);
	}

	/**
	 * Takes an uploaded taxonomy as the book's.
	 *
	 * @param sameTaxonomy whether the taxonomy is an edit of the book's own, whose element ids the
	 *                     report units already follow: it is then stored and reconciled again, while
	 *                     another taxonomy is brought to the report units first
	 */
	public void uploadTaxonomy(ZippedTaxonomy zippedTaxonomy, boolean sameTaxonomy)
	{
		if (sameTaxonomy)
		{
			updateTaxonomy(zippedTaxonomy.getTaxonomy(this));
		}
		else
		{
			uploadTaxonomy(zippedTaxonomy);
		}
	}

	/**
	 * The number of elements of the taxonomy, by kind.
	 */
	public Map<String, Integer> getTaxonomyStats()
	{
		Taxonomy taxonomy = getOrLoadTaxonomy();
		// A LinkedHashMap keeps the kinds in the order they are put.
		Map<String, Integer> stats = new LinkedHashMap<>();
		stats.put("concepts", taxonomy.getAllElements(taxonomy, ConceptElement.class).size());
		stats.put("cubes", taxonomy.getAllElements(taxonomy, CubeElement.class).size());
		stats.put("dimensions", taxonomy.getAllDimensionElements().size());
		stats.put("dimensionElements", taxonomy.getAllDimensionElementElements().size());
		stats.put("tables", taxonomy.getAllTableElements().size());
		stats.put("rules", taxonomy.getAllElements(taxonomy, RuleElement.class).size());
		stats.put("reconciliations", taxonomy.getAllElements(taxonomy, AbstractReconciliationElement.class).size());
		stats.put("choices", taxonomy.getAllChoiceElements().size());
		return stats;
	}

	/**
	 * A taxonomy file (*.lntax) of the book's taxonomy, zipped, prepared for the client's download.
	 *
	 * @return the key the client downloads it by
	 */
	public String exportTaxonomy() throws IOException
	{
		byte[] bytes = getTaxonomyObjectByteArray();
		if (bytes == null)
		{
			throw new IOException("The collection " + getObjectID() + " has no taxonomy");
		}
		// The download is named after the book, for example a book "Group" gives "Group.lntax".
		return AbstractInstanceDocument.createDownloadKey(bytes, getName() + ".lntax");
	}

	/**
	 * Takes the taxonomy of the taxonomy file that the client uploaded under the key; a file name given is kept.
	 */
	public void replaceTaxonomy(String uploadKey, @Nullable String newFileName) throws IOException
	{
		// getAndRemoveFile takes the upload out of the manager, so a key can be used once only.
		UploadFile upload = SessionManager.currentSession().getUploadManager().getAndRemoveFile(uploadKey);
		if (upload == null)
		{
			throw new IOException("Upload for uploadKey '" + uploadKey + "' does not exist!");
		}
		updateTaxonomy(new ZippedTaxonomy(java.nio.file.Files.readAllBytes(upload.getFile().toPath())).getTaxonomy(this), true, true, true);
		// The file name is written only after updateTaxonomy returns, so a failing update leaves
		// the old name.
		if (newFileName != null)
		{
			writeField(newFileName, TAXONOMY_FILE_NAME_INDEX, Transaction.current());
		}
	}

	/**
	 * A check sum of the stored taxonomy, hex encoded.
	 */
	public String getCheckSum()
	{
		try
		{
			StringBuilder result = new StringBuilder();
			// SHA-256 over the stored zipped bytes, two lowercase hex digits per byte, 64
			// characters in all; a byte 0x0a becomes "0a".
			for (byte b : MessageDigest.getInstance("SHA-256").digest(getTaxonomyObjectByteArray()))
			{
				result.append(String.format("%02x", b));
			}
			return result.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The rule, dimension and enumeration nodes that apply to some report units only.
	 */
	public List<InstanceDocumentConfigurationHolder> getInstanceDocumentConfigurationHolders(Taxonomy taxonomy)
	{
		List<InstanceDocumentConfigurationHolder> holders = new ArrayList<>();
		// Holders come in the order rules, dimensions, enumerations, all from the taxonomy passed
		// in rather than the stored one.
		holders.addAll(taxonomy.getAllElements(taxonomy.getChildByClassType(RuleRootElement.class), InstanceDocumentConfigurationHolder.class));
		holders.addAll(taxonomy.getAllElements(taxonomy.getChildByClassType(DimensionRootElement.class), InstanceDocumentConfigurationHolder.class));
		holders.addAll(taxonomy.getAllElements(taxonomy.getChildByClassType(EnumRootElement.class), InstanceDocumentConfigurationHolder.class));
		return holders;
	}

	/**
	 * Gives each report unit an element of the partner dimension that refers to it, taking one
	 * there is and adding one there is not.
	 *
	 * @return the report units' former element ids mapped to the ones in the partner dimension
	 */
	public Map<UUID, UUID> mapPartnerDimensionElements(DefaultDOMExecutionContext context, PartnerDimensionNode partnerDimension)
	{
		Map<UUID, UUID> mapping = new HashMap<>();
		if (partnerDimension == null)
		{
			// Without a partner dimension no report unit is mapped.
			return mapping;
		}
		List<PartnerDimensionElementNode> elements = new ArrayList<>();
		partnerDimension.getChildren().forEach(c -> {
			if (c instanceof PartnerDimensionElementNode)
			{
				elements.add((PartnerDimensionElementNode) c);
			}
		});
		for (Iterator<AbstractInstanceDocument> it = getInstanceDocumentIterator(); it.hasNext(); )
		{
			AbstractInstanceDocument document = it.next();
			// An accounting area report unit is represented by its accounting area's object id,
			// any other by its own.
			boolean accountingArea = document instanceof AccountingAreaInstanceDocument;
			long referencedOID = accountingArea ? ((AccountingAreaInstanceDocument) document).getAccountingArea().getObjectID() : document.getObjectID();
			// An element matches only when both the object id and the accounting area flag agree.
			PartnerDimensionElementNode element = elements.stream()
					.filter(e -> e.getReferencedObjectID() == referencedOID && e.isAccountingArea() == accountingArea).findFirst().orElse(null);
			if (element == null)
			{
				element = new PartnerDimensionElementNode(referencedOID, accountingArea);
				partnerDimension.addChild(context, element);
				// New elements join the list, so a second report unit of the same accounting area
				// finds the element the first one created; two units of area 42 share one element.
				elements.add(element);
			}
			// Only report units whose current partner element differs appear in the mapping, keyed
			// by their former element id.
			if (!element.getElementID().equals(document.getPartnerDimensionElementUUID()))
			{
				mapping.put(document.getPartnerDimensionElementUUID(), element.getElementID());
			}
		}
		return mapping;
	}

	// ------------------------------------------------------------------ currencies

	@SuppressWarnings("unchecked")
	public List<InstanceDocumentCurrency> getCurrencies()
	{
		return (PersistentList<InstanceDocumentCurrency>) readField(CURRENCIES_INDEX, Transaction.current());
	}

	/**
	 * A currency for the book's report units; the first one becomes the group currency.
	 */
	public void addCurrency(InstanceDocumentCurrency currency)
	{
		getCurrencies().add(currency);
		// Only the first currency added becomes the group currency; later ones leave it as it is.
		if (getGroupCurrency() == null)
		{
			setGroupCurrency(currency);
		}
	}

	/**
	 * The book's currency with the identifier, null for none.
	 */
	@Nullable
	public InstanceDocumentCurrency getCurrency(UUID currencyIdentifier)
	{
		// Linear search by identifier over the list.
		return getCurrencies().stream().filter(c -> c.getIdentifier().equals(currencyIdentifier)).findFirst().orElse(null);
	}

	/**
	 * The book's currencies of the name; several where they differ in their decimal digits.
	 */
	public List<InstanceDocumentCurrency> getCurrencyByName(@NotNull Name name)
	{
		List<InstanceDocumentCurrency> currencies = new ArrayList<>();
		// Returns a new list, so changes to it do not reach the book.
		getCurrencies().stream().filter(c -> name.equals(c.getCurrencyName())).forEach(currencies::add);
		return currencies;
	}

	@Nullable
	public InstanceDocumentCurrency getGroupCurrency()
	{
		return (InstanceDocumentCurrency) readField(GROUP_CURRENCY_INDEX, Transaction.current());
	}

	public void setGroupCurrency(InstanceDocumentCurrency groupCurrency)
	{
		writeField(groupCurrency, GROUP_CURRENCY_INDEX, Transaction.current());
	}

	@SuppressWarnings("unchecked")
	public Map<InstanceDocumentCurrency, CurrencyConversionRates> getCurrencyConversionMap()
	{
		return (PersistentMap<InstanceDocumentCurrency, CurrencyConversionRates>) readField(CONVERSION_INDEX, Transaction.current());
	}

	/**
	 * Sets the rates of a currency into the group currency.
	 */
	public void setCurrencyConversionRates(UUID currencyIdentifier, double instantRate, double durationRate)
	{
		for (InstanceDocumentCurrency currency : getCurrencies())
		{
			// The currency is looked up by identifier because the map is keyed by the list's
			// currency objects.
			if (currency.getIdentifier().equals(currencyIdentifier))
			{
				CurrencyConversionRates rates = getCurrencyConversionMap().get(currency);
				if (rates == null)
				{
					// A currency without rates gets a rates object the first time its rates are
					// set.
					rates = new CurrencyConversionRates();
					getCurrencyConversionMap().put(currency, rates);
				}
				rates.setInstantRate(instantRate);
				rates.setDurationRate(durationRate);
				// Each call schedules its own edit event, so setPanelData schedules one per
				// conversion entry.
				InstanceDocumentCollectionEditedEvent.schedule(this);
				return;
			}
		}
		throw new IllegalArgumentException("snh - cannot find currency with unique identifier: '" + currencyIdentifier.encode() + "'!");
	}

	/**
	 * The book's currencies with their conversion rates.
	 */
	public List<com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency> createCurrencyContainerList()
	{
		List<com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency> result = new ArrayList<>();
		for (InstanceDocumentCurrency currency : getCurrencies())
		{
			// Each container is built with the conversion map and the group currency, so it can
			// carry its rates and whether it is the group currency.
			result.add(currency.createContainer(getCurrencyConversionMap(), getGroupCurrency()));
		}
		return result;
	}

	/**
	 * The rates of the book's currencies into the group currency, as the currency conversion tab
	 * edits them.
	 */
	public List<InstanceDocumentCurrencyConversionEntry> createCurrencyConversionList()
	{
		List<InstanceDocumentCurrencyConversionEntry> result = new ArrayList<>();
		for (InstanceDocumentCurrency currency : getCurrencies())
		{
			InstanceDocumentCollectionCurrencyContainer container = currency.createContainer(getCurrencyConversionMap(), getGroupCurrency());
			result.add(new InstanceDocumentCurrencyConversionEntry(container, container.isGroupCurrency(),
					container.getInstantCurrencyConversionRate(), container.getDurationCurrencyConversionRate()));
		}
		return result;
	}

	/**
	 * Currency elements that changed take their currencies out of the book where no report unit
	 * uses them; the chats about changed currencies and reconciliations go, and the reconciliation
	 * is built again.
	 */
	public void updateCurrencyElementsAndReconciliations(Set<CurrencyDimensionElementNode> changedCurrencyElements,
			Set<AbstractReconciliationElement> changedReconciliations)
	{
		Set<UUID> usedCurrencies = new HashSet<>();
		// Collects the currencies that some report unit uses, before any removal.
		getInstanceDocumentIterator().forEachRemaining(d -> usedCurrencies.add(d.getCurrencyIdentifier()));
		for (CurrencyDimensionElementNode element : changedCurrencyElements)
		{
			// A currency whose identifier is the changed element's id goes only when no report
			// unit uses it; a currency still in use stays.
			getCurrencies().removeIf(c -> c.getIdentifier().equals(element.getElementID()) && !usedCurrencies.contains(c.getIdentifier()));
		}
		// Chats are removed before the rebuild, so the rebuilt reconciliation carries no chats for
		// changed elements.
		getReconciliationCache().removeChatsFor(changedCurrencyElements, changedReconciliations);
		rebuildReconciliationCache();
	}

	// ------------------------------------------------------------------ reconciliation

	ReconciliationCache getReconciliationCache()
	{
		return (ReconciliationCache) readField(RECONCILIATION_INDEX, Transaction.current());
	}

	/**
	 * The reconciliation of the report unit with its partners.
	 */
	public ReconciliationContainer getReconciliationContainer(AbstractInstanceDocument instanceDocument, ReconciliationRootElement reconciliationRoot,
			boolean chatsAllowed)
	{
		return getReconciliationCache().buildContainer(instanceDocument, reconciliationRoot, getOrLoadTaxonomyCache(), chatsAllowed);
	}

	/**
	 * Recalculates the reconciliation items of the report unit and of the report units it shares
	 * items with; clients showing their reconciliation learn of it.
	 *
	 * @param partnerElementUUIDs the partner elements whose values changed
	 * @param refresh whether the affected report units valuate their rules and milestones again
	 * @param onlyRefresh whether only the valuation runs and the items stay
	 */
	public void updateReconciliationCache(Set<UUID> partnerElementUUIDs, AbstractInstanceDocument instanceDocument, Taxonomy taxonomy,
			TaxonomyDependencyCache dependencyCache, boolean refresh, boolean onlyRefresh)
	{
		Set<AbstractInstanceDocument> affected = new HashSet<>();
		// With onlyRefresh the items stay and only this report unit is refreshed and notified.
		if (onlyRefresh)
		{
			affected.add(instanceDocument);
		}
		else
		{
			// detachDocument returns the report units that shared items with this one; each of
			// them is detached in turn, except this one and units being killed.
			affected.addAll(getReconciliationCache().detachDocument(this, taxonomy, dependencyCache, instanceDocument));
			for (AbstractInstanceDocument partner : new ArrayList<>(affected))
			{
				if (partner != instanceDocument && !partner.isKillingInProgress())
				{
					getReconciliationCache().detachDocument(this, taxonomy, dependencyCache, partner);
				}
			}
		}
		for (AbstractInstanceDocument document : affected)
		{
			// Units being killed are not valuated, but they still get the update event.
			if (refresh && !document.isKillingInProgress())
			{
				document.applyTaxonomy(() -> taxonomy, () -> dependencyCache);
			}
			NotificationHandler.current().schedule(new ReconciliationModelEvent(document, ReconciliationUpdateOperation.ReconciliationUpdateType.UPDATE));
		}
	}

	/**
	 * Builds the reconciliation items of all report units again.
	 */
	public void rebuildReconciliationCache()
	{
		for (AbstractInstanceDocument document : getReconciliationCache().rebuildAll(this))
		{
			// A total reset event goes to every report unit that rebuildAll returns.
			NotificationHandler.current().schedule(new ReconciliationModelEvent(document, ReconciliationUpdateOperation.ReconciliationUpdateType.TOTAL_RESET));
		}
	}

	public int getReconciliationCacheItemCount()
	{
		return getReconciliationCache().getItemCount();
	}

	public boolean containsAnyReconciliationChats()
	{
		return getReconciliationCache().hasChatHistory();
	}

	/**
	 * The messages of a chat, oldest first; empty where nobody wrote yet.
	 */
	public List<ReconciliationChatMessageEntryContainer> getChatHistory(ReconciliationChatKeyContainer key)
	{
		List<ReconciliationChatMessageEntryContainer> history = new ArrayList<>();
		List<ReconciliationChatMessageEntry> messages = getReconciliationCache().getChatMessages(new ReconciliationChatKey(key));
		// A chat nobody wrote in comes back as null and gives an empty history.
		if (messages != null)
		{
			messages.forEach(m -> history.add(m.createContainer()));
		}
		return history;
	}

	/**
	 * The report units' views with the partner elements that stand for them, as the value managers
	 * name partners by.
	 */
	public Map<IdentifiableView, UUID> getAdditionalPartnerDimensionElementUUIDTranslationMap()
	{
		Map<IdentifiableView, UUID> translation = new HashMap<>();
		// A report unit's partner element UUID may be null; it then maps to null.
		getInstanceDocumentIterator().forEachRemaining(doc -> translation.put(doc.createIdentifiableView(), doc.getPartnerDimensionElementUUID()));
		return translation;
	}

	/**
	 * The day the IC adjustment ends: the day of the book's IC adjustment milestone, NIL for none.
	 */
	@NotNull
	public Date getICAdjustmentEndDay()
	{
		// The first IC adjustment milestone with a date, in milestone order, wins; one without a
		// date is skipped.
		for (MilestoneContainer milestone : getMilestones().values())
		{
			if (milestone.isICAdjust() && milestone.getDate() != null)
			{
				return milestone.getDate();
			}
		}
		return Date.NIL;
	}

	/**
	 * Whether the IC adjustment's end day has passed.
	 */
	public boolean isICEndDateReached()
	{
		Date endDay = getICAdjustmentEndDay();
		// Reached only once the end day lies before today: with the end day today, this is false,
		// and from tomorrow on it is true.
		return !endDay.isNIL() && endDay.isBefore(Date.today());
	}

	/**
	 * As {@link #isICAdjustmentCompleted()}.
	 */
	public boolean isICDataAdjustmentCompleted()
	{
		return isICAdjustmentCompleted();
	}

	void removeReconciliationChatsOf(AbstractInstanceDocument instanceDocument)
	{
		getReconciliationCache().removeDocument(instanceDocument);
	}

	/**
	 * The IC adjustment of a report unit is blocked once the book's adjustment is completed.
	 */
	public boolean isAdjustmentBlocked(AbstractInstanceDocument instanceDocument)
	{
		// The report unit is not consulted; every unit is blocked alike.
		return isICAdjustmentCompleted();
	}

	/**
	 * A killed report unit leaves the reconciliation and the data sources' lists.
	 */
	void instanceDocumentKilled(AbstractInstanceDocument instanceDocument)
	{
		// Removes the unit's reconciliation items and chats, then drops it from every data source.
		getReconciliationCache().removeDocument(instanceDocument);
		getDataSourceIterator().forEachRemaining(d -> d.deleteInstanceDocument(instanceDocument));
		InstanceDocumentRemovedEvent.schedule(this, instanceDocument);
	}

	/**
	 * The taxonomy's nodes for some report units forget the killed folder.
	 */
	void instanceDocumentFolderKilled(InstanceDocumentFolder folder)
	{
		// Runs the folder clean-up for this book, then tells the clients.
		InstanceDocumentFolderTransactionExecutor.execute(this, folder);
		NotificationHandler.current().schedule(new InstanceDocumentFolderRemovedEvent(this, folder));
	}

	// ------------------------------------------------------------------ state and locks

	public InstanceDocumentCollectionState getDocumentCollectionState()
	{
		return (InstanceDocumentCollectionState) readField(STATE_INDEX, Transaction.current());
	}

	/**
	 * As {@link #setDocumentCollectionState}.
	 */
	public void setState(InstanceDocumentCollectionState state)
	{
		setDocumentCollectionState(state);
	}

	/**
	 * Whether every report unit is open, none collected, approved or sent.
	 */
	public boolean areAllInstanceDocumentsOpen()
	{
		Iterator<AbstractInstanceDocument> documents = getInstanceDocumentIterator();
		while (documents.hasNext())
		{
			// Stops at the first report unit that is not open; a book without report units gives
			// true.
			if (documents.next().getInstanceDocumentState() != InstanceDocumentState.OPEN)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The book's name as plain name data.
	 */
	public Name getName()
	{
		// Name data that is not a Name is converted from its string form.
		return getNameData() instanceof Name ? (Name) getNameData() : Name.safeValueOf(getNameAsString());
	}

	/**
	 * The id the book is known by in exported files.
	 */
	public long getID()
	{
		return getObjectID();
	}

	public void setDocumentCollectionState(InstanceDocumentCollectionState state)
	{
		// Unlike setPanelData's direct write, this setter also schedules the edit event.
		writeField(state, STATE_INDEX, Transaction.current());
		InstanceDocumentCollectionEditedEvent.schedule(this);
	}

	public boolean isArchived()
	{
		// Unboxes the stored Boolean; initFields sets it to false, so a book built by a
		// constructor never yields null here.
		return (Boolean) readField(ARCHIVED_INDEX, Transaction.current());
	}

	@Nullable
	public String getEricVersion()
	{
		return (String) readField(ERIC_VERSION_INDEX, Transaction.current());
	}

	public void setEricVersion(@Nullable String ericVersion)
	{
		writeField(ericVersion, ERIC_VERSION_INDEX, Transaction.current());
	}

	/**
	 * Takes the book for the owner; the book held by another owner refuses. The lock goes when
	 * the owner releases it or the transaction is rolled back.
	 */
	void checkAndAquireLock(LockOwner owner)
	{
		// The same owner may take the lock again; only another owner is refused.
		if (lockOwner != null && !lockOwner.equals(owner))
		{
			throw new IllegalUserActionException(UIText.textDE("Die Mappe '%1' wird gerade von %2 bearbeitet.").param("%1", getNameData())
					.param("%2", lockOwner.getName()).build());
		}
		LockOwner previous = lockOwner;
		lockOwner = owner;
		// The undo entry restores the previous owner if the transaction rolls back, because the
		// transient field is outside the persistent fields the transaction tracks.
		Transaction.current().recordUndo(this, "lockOwner", () -> lockOwner = previous);
	}

	void releaseLock(@Nullable LockOwner owner)
	{
		// A null owner or another owner leaves the lock as it is.
		if (owner != null && owner.equals(lockOwner))
		{
			lockOwner = null;
		}
	}

	// ------------------------------------------------------------------ tasks and milestones

	public TaskType getTaskType()
	{
		return (TaskType) readField(TASK_TYPE_INDEX, Transaction.current());
	}

	/**
	 * The report units' tasks follow after the database access.
	 */
	public void setTaskType(TaskType taskType)
	{
		writeField(taskType, TASK_TYPE_INDEX, Transaction.current());
		// The tasks are not rebuilt here but in a runner after the access, so several changes cost
		// one update.
		updateTasksAsPostDatabaseRunner();
	}

	public boolean isTaskManagementActivated()
	{
		return (Boolean) readField(TASK_MANAGEMENT_INDEX, Transaction.current());
	}

	public void setTaskManagementActivated(boolean activated)
	{
		writeField(activated, TASK_MANAGEMENT_INDEX, Transaction.current());
		updateTasksAsPostDatabaseRunner();
	}

	public boolean isICAdjustmentActivated()
	{
		return (Boolean) readField(IC_ADJUSTMENT_INDEX, Transaction.current());
	}

	/**
	 * Turning the IC adjustment on or off builds the reconciliation again.
	 */
	public void setICAdjustmentActivated(boolean activated)
	{
		if (activated != isICAdjustmentActivated())
		{
			// Writes and rebuilds only on a real change, so setting the same value again costs no
			// rebuild.
			writeField(activated, IC_ADJUSTMENT_INDEX, Transaction.current());
			rebuildReconciliationCache();
		}
	}

	public boolean isICAdjustmentCompleted()
	{
		return (Boolean) readField(IC_ADJUSTMENT_COMPLETED_INDEX, Transaction.current());
	}

	public void setICAdjustmentCompleted(boolean completed)
	{
		writeField(completed, IC_ADJUSTMENT_COMPLETED_INDEX, Transaction.current());
	}

	/**
	 * The milestones of the collect task, in their order, by id.
	 */
	@SuppressWarnings("unchecked")
	public Map<UUID, MilestoneContainer> getMilestones()
	{
		return (PersistentMap<UUID, MilestoneContainer>) readField(MILESTONES_INDEX, Transaction.current());
	}

	/**
	 * The descriptions of the approve and send tasks; the collect task's is the book's.
	 */
	@SuppressWarnings("unchecked")
	private PersistentMap<ProcessType, PersistentMediaDocument> getTaskDescriptions()
	{
		return (PersistentMap<ProcessType, PersistentMediaDocument>) readField(TASK_DESCRIPTIONS_INDEX, Transaction.current());
	}

	@SuppressWarnings("unchecked")
	private PersistentMap<String, Date> getTaskDays()
	{
		return (PersistentMap<String, Date>) readField(TASK_DAYS_INDEX, Transaction.current());
	}

	private Date getTaskDay(ProcessType processType, String which)
	{
		// A missing day gives Date.NIL, never null; for example, getTaskDay(APPROVE, "end") reads
		// the key "APPROVE.end".
		Date day = getTaskDays().get(processType.name() + "." + which);
		return day == null ? Date.NIL : day;
	}

	/**
	 * The folders of task projects that the task tab chose for the stages; the folders of the
	 * report units' tasks go into them.
	 */
	@SuppressWarnings("unchecked")
	private PersistentMap<ProcessType, TaskProjectFolder> getTaskProjectFolders()
	{
		return (PersistentMap<ProcessType, TaskProjectFolder>) readField(TASK_FOLDERS_INDEX, Transaction.current());
	}

	@Nullable
	private TaskProjectFolder getTaskProjectFolder(ProcessType processType)
	{
		TaskProjectFolder folder = getTaskProjectFolders().get(processType);
		// A folder that has been deleted counts as none, though its entry stays in the map.
		return folder == null || folder.isDeleted(null) ? null : folder;
	}

	private TreeDataNode taskProjectFolderView(ProcessType processType)
	{
		TaskProjectFolder folder = getTaskProjectFolder(processType);
		return folder == null ? null : folder.createTreeDataNode();
	}

	public InstanceDocumentCollectionTaskContainer createCollectTaskContainer()
	{
		List<InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer> milestoneContainers = new ArrayList<>();
		for (MilestoneContainer milestone : getMilestones().values())
		{
			milestoneContainers.add(new InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer(milestone.getUUID(),
					milestone.getName(), milestone.getDescription(), milestone.getDate(), milestone.isICCollected(), milestone.isICAdjust()));
		}
		// The collect container carries the book's own description and the milestones in their
		// order.
		return new InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport(ProcessType.COLLECT, taskProjectFolderView(ProcessType.COLLECT),
				getTaskDay(ProcessType.COLLECT, "start"), getTaskDay(ProcessType.COLLECT, "end"),
				PersistentMediaDocument.toMediaDocument((PersistentMediaDocument) readField(DESCRIPTION_INDEX, Transaction.current())), milestoneContainers);
	}

	public InstanceDocumentCollectionTaskContainer createApproveTaskContainer()
	{
		return createTaskContainer(ProcessType.APPROVE);
	}

	public InstanceDocumentCollectionTaskContainer createSendTaskContainer()
	{
		return createTaskContainer(ProcessType.SEND);
	}

	InstanceDocumentCollectionTaskContainer createTaskContainer(ProcessType processType)
	{
		if (processType == ProcessType.COLLECT)
		{
			return createCollectTaskContainer();
		}
		// Approve and send use their entries in taskDescriptions, which may not exist yet.
		return new InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport(processType, taskProjectFolderView(processType), getTaskDay(processType, "start"),
				getTaskDay(processType, "end"), PersistentMediaDocument.toMediaDocument(getTaskDescriptions().get(processType)));
	}

	/**
	 * Takes the project folder, days and description of a task container and, for the collect
	 * task, its milestones; the collect task's description is the book's.
	 */
	private void updateByTaskContainer(@Nullable InstanceDocumentCollectionTaskContainer container)
	{
		if (container == null)
		{
			return;
		}
		// A container without a folder removes the stage's folder; one with a folder stores the
		// server's object found by its id.
		if (container.getTaskProjectFolder() == null)
		{
			getTaskProjectFolders().remove(container.getProcessType());
		}
		else
		{
			getTaskProjectFolders().put(container.getProcessType(),
					IdentifiableManager.current().getIdentifiableThrowRuntimeException(container.getTaskProjectFolder().getObjectID(), this));
		}
		// Both days are written on every call, under keys such as "SEND.start".
		getTaskDays().put(container.getProcessType().name() + ".start", container.getStartDay());
		getTaskDays().put(container.getProcessType().name() + ".end", container.getEndDay());
		if (container.getProcessType() == ProcessType.COLLECT && container instanceof InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport)
		{
			InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport collect = (InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport) container;
			((PersistentMediaDocument) readField(DESCRIPTION_INDEX, Transaction.current())).updateBy(collect.getDescriptionMediaDocument(), getObjectID());
			// A null milestone list keeps the milestones; an empty one clears them all.
			if (collect.getMilestoneContainer() != null)
			{
				getMilestones().clear();
				for (InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport.TaskMilestoneContainer milestone : collect.getMilestoneContainer())
				{
					getMilestones().put(milestone.getUuid(), MilestoneContainer.fromTaskMilestoneContainer(milestone));
				}
			}
		}
		else if (container instanceof InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport)
		{
			// A description for approve or send is created the first time one is set.
			getTaskDescriptions().computeIfAbsent(container.getProcessType(), processType -> new PersistentMediaDocument())
					.updateBy(((InstanceDocumentCollectionTaskContainerWithMediaDocumentSupport) container).getDescriptionMediaDocument(), getObjectID());
		}
	}

	/**
	 * The Document Updater's work for this book: every report unit brings its tasks in line.
	 */
	public void updateTasks()
	{
		getInstanceDocumentIterator().forEachRemaining(AbstractInstanceDocument::updateTasks);
	}

	void updateTasksAsPostDatabaseRunner()
	{
		// The key includes the object id, so the runner is added once per book per access however
		// often tasks change; a book being killed skips it.
		DatabaseAccess.current().addIfAbsentPostDatabaseAccessRunner("updateTasksOfCollection" + getObjectID(), () -> {
			if (!isKillingInProgress())
			{
				updateTasks();
			}
		});
	}

	/**
	 * The Document Updater's work for a group reporting book: every report unit valuates its rules
	 * and milestones again.
	 */
	public void updateGroupReportingElements()
	{
		// The taxonomy and dependency cache are loaded once and handed to every report unit
		// through suppliers.
		Taxonomy taxonomy = getOrLoadTaxonomy();
		TaxonomyDependencyCache dependencyCache = getOrLoadTaxonomyDependencyCache();
		getInstanceDocumentIterator().forEachRemaining(d -> d.applyTaxonomy(() -> taxonomy, () -> dependencyCache));
	}

	// ------------------------------------------------------------------ panel data

	/**
	 * State, archive flag, task type and currencies, also shown in the folders' panels.
	 */
	void fillGeneralAndCurrencyPanelData(Map<String, Object> data)
	{
		data.put("keyDocumentCollectionState", getDocumentCollectionState());
		data.put("isArchived", isArchived());
		data.put("keyTaskType", getTaskType());
		data.put("keyCurrencyList", createCurrencyContainerList());
		// A book without a group currency sends null.
		data.put("keyGroupCurrency", getGroupCurrency() == null ? null : getGroupCurrency().createContainer(getCurrencyConversionMap(), getGroupCurrency()));
	}

	@Override
	@NotNull
	public Map<String, Object> getPanelData()
	{
		Map<String, Object> panelData = super.getPanelData();
		fillGeneralAndCurrencyPanelData(panelData);
		panelData.put("keyActivateTaskManagement", isTaskManagementActivated());
		panelData.put("keyIsICAdjustmentActivated", isICAdjustmentActivated());
		panelData.put("keyIsICAdjustmentCompleted", isICAdjustmentCompleted());
		panelData.put("keyDataCollectionTaskContainer", createCollectTaskContainer());
		panelData.put("keyApproveTaskContainer", createApproveTaskContainer());
		panelData.put("keySendTaskContainer", createSendTaskContainer());
		panelData.put("keyEricVersion", getEricVersion());
		panelData.put("checkSum", getCheckSum());
		panelData.put("currencyConversionList", createCurrencyConversionList());
		panelData.put("descriptionMediaDocument", PersistentMediaDocument.toMediaDocument((PersistentMediaDocument) readField(DESCRIPTION_INDEX, Transaction.current())));
		// The folder views are added only when children exist, because the root folder getters
		// throw on a book without root folders.
		if (getChildCount() > 0)
		{
			panelData.put("instanceDocumentRootFolder", getReportUnitRootFolder().createIdentifiableView());
			panelData.put("assignmentTableRootFolder", getAssignmentTableRootFolder().createIdentifiableView());
		}
		return panelData;
	}

	/**
	 * Takes the entries the book's panel changes.
	 */
	@Override
	public void setPanelData(Map<String, Object> data)
	{
		super.setPanelData(data);
		Transaction txn = Transaction.current();
		if (data.get("keyDocumentCollectionState") instanceof InstanceDocumentCollectionState)
		{
			// State and archive flag are written directly, without their own events; a single edit
			// event follows at the end.
			writeField(data.get("keyDocumentCollectionState"), STATE_INDEX, txn);
		}
		if (data.get("isArchived") instanceof Boolean)
		{
			writeField(data.get("isArchived"), ARCHIVED_INDEX, txn);
		}
		if (data.get("keyTaskType") instanceof TaskType)
		{
			setTaskType((TaskType) data.get("keyTaskType"));
		}
		if (data.get("keyActivateTaskManagement") instanceof Boolean)
		{
			setTaskManagementActivated((Boolean) data.get("keyActivateTaskManagement"));
		}
		if (data.get("keyIsICAdjustmentActivated") instanceof Boolean)
		{
			setICAdjustmentActivated((Boolean) data.get("keyIsICAdjustmentActivated"));
		}
		if (data.get("keyIsICAdjustmentCompleted") instanceof Boolean)
		{
			setICAdjustmentCompleted((Boolean) data.get("keyIsICAdjustmentCompleted"));
		}
		// Read before the task containers run, because the collect container rewrites the
		// description; the check below then compares the tab's description with what the client
		// was given.
		MediaDocument storedDescription = PersistentMediaDocument.toMediaDocument((PersistentMediaDocument) readField(DESCRIPTION_INDEX, txn));
		// An absent container is null and ignored; a value of another type makes the cast throw.
		updateByTaskContainer((InstanceDocumentCollectionTaskContainer) data.get("keyDataCollectionTaskContainer"));
		updateByTaskContainer((InstanceDocumentCollectionTaskContainer) data.get("keyApproveTaskContainer"));
		updateByTaskContainer((InstanceDocumentCollectionTaskContainer) data.get("keySendTaskContainer"));
		// containsKey lets an explicit null clear the version, while an absent key keeps it.
		if (data.containsKey("keyEricVersion"))
		{
			setEricVersion((String) data.get("keyEricVersion"));
		}
		if (data.get("currencyConversionList") instanceof List)
		{
			for (Object entry : (List<?>) data.get("currencyConversionList"))
			{
				InstanceDocumentCurrencyConversionEntry rates = (InstanceDocumentCurrencyConversionEntry) entry;
				// An entry for an unknown currency throws and stops the remaining entries.
				setCurrencyConversionRates(rates.getCurrency().getCurrencyID(), rates.getInstantRate(), rates.getDurationRate());
			}
		}
		// the description tab and the collect task edit the same description: the tab's is taken where it was changed
		if (data.get("descriptionMediaDocument") instanceof MediaDocument && !data.get("descriptionMediaDocument").equals(storedDescription))
		{
			((PersistentMediaDocument) readField(DESCRIPTION_INDEX, txn)).updateBy((MediaDocument) data.get("descriptionMediaDocument"), getObjectID());
		}
		// One edit event covers all changes of the panel.
		InstanceDocumentCollectionEditedEvent.schedule(this);
	}

	public List<SimpleTableReport> getStatistics()
	{
		return new StatisticsReportBuilder(this).createReportList();
	}

	public long getTreeOID()
	{
		// Without a tree, the book's own object id stands in for the workspace id.
		return getTree() != null ? getTree().getWorkspaceOID() : getObjectID();
	}

	@Override
	@NotNull
	public String generateExceptionDescription()
	{
		return "InstanceDocumentCollection '" + getNameAsString() + "' with OID:" + getObjectID();
	}

	// ------------------------------------------------------------------ tree and copies

	@Override
	protected TreeDataNode doCreateTreeDataNode()
	{
		return new TaxonomyElementTreeDataNode(getObjectID(), getNameData(), getClass().getName(), getWorkspaceType(), IdentifiableUtil.getURIPath(this),
				TaxonomyElementTreeDataNode.Type.COLLECTION);
	}

	protected abstract InstanceDocumentCollection createInstanceDocumentCollectionCopy();

	/**
	 * A book is not copied into another book.
	 */
	@Override
	protected AbstractTaxonomyElement doCreateTemplateCopy(AbstractTaxonomyFolder targetParent, CopyContext copyContext)
	{
		// Always throws.
		throw new IllegalStateException("snh - a collection is no template element");
	}

	/**
	 * Once the access is done and the host copied the book's elements, the copied report units
	 * get elements of their own in the copy's partner dimension, and the elements brought along for
	 * the original's report units go.
	 */
	protected void createPostDatabaseAccessRunnerForCopy(CopyContext copyContext)
	{
		// The runner key includes the book's object id.
		DatabaseAccess.current().addPostDatabaseAccessRunner("copyInstanceDocumentCollection_" + getObjectID(), () -> {
			// A book without root folders has no report units to map.
			if (getChildCount() == 0)
			{
				return;
			}
			Taxonomy taxonomy = getTaxonomyForEditing();
			DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
			// Works on the editing copy, so the changes below stay off the cached taxonomy until
			// it is stored.
			PartnerDimensionNode partnerDimension = ((DimensionRootElement) taxonomy.getChildByClassType(DimensionRootElement.class)).getPartnerDimension();
			Map<UUID, UUID> mapping = mapPartnerDimensionElements(context, partnerDimension);
			if (partnerDimension != null)
			{
				Set<UUID> own = new HashSet<>();
				// A report unit's own element is its mapped id, or its current one when it needed
				// no new element.
				getInstanceDocumentIterator().forEachRemaining(d -> own.add(mapping.getOrDefault(d.getPartnerDimensionElementUUID(), d.getPartnerDimensionElementUUID())));
				// Every partner element not owned by one of this book's units is killed; these are
				// the ones brought along for the original's units. The children are copied first
				// because kill changes them.
				new ArrayList<>(partnerDimension.getChildren()).stream().filter(e -> e instanceof PartnerDimensionElementNode && !own.contains(e.getElementID()))
						.forEach(e -> e.kill(context));
			}
			// Stored before the references are updated, so getOrLoadTaxonomyDependencyCache below
			// loads from the new bytes.
			storeTaxonomy(taxonomy, true);
			getInstanceDocumentIterator().forEachRemaining(d -> d.updateTaxonomyReferences(taxonomy, getOrLoadTaxonomyDependencyCache(), mapping,
					AbstractInstanceDocument.UpdateType.NOTHING_TO_UPDATE));
			// Rebuilt last, once every unit follows the new partner elements.
			rebuildReconciliationCache();
		});
	}

	@Override
	protected void doKill(Set<OptionalStructureChangeHint> optionalHints)
	{
		// The deleted event is scheduled before the book is killed, and the loaded taxonomies are
		// dropped afterwards.
		InstanceDocumentCollectionDeletedEvent.schedule(this);
		super.doKill(optionalHints);
		TaxonomyCaches.removeContexts(this);
	}

	/**
	 * Settings, taxonomy, currencies with their rates, milestones, task project folders (by OID),
	 * task days and chats.
	 */
	@Override
	protected void fillXMLElement2(LNElement element)
	{
		Transaction txn = Transaction.current();
		super.fillXMLElement2(element);
		// Base64 of the zipped bytes, which the XML constructor decodes; the cache is left out and
		// rebuilt on import.
		element.setAttribute("taxonomy", Base64.getEncoder().encodeToString(getTaxonomyObjectByteArray()));
		if (readField(TAXONOMY_FILE_NAME_INDEX, txn) != null)
		{
			element.setAttribute("taxonomyFileName", XMLUtil.toString((String) readField(TAXONOMY_FILE_NAME_INDEX, txn)));
		}
		for (InstanceDocumentCurrency currency : getCurrencies())
		{
			LNElement currencyElement = currency.getLNXMLElement("Currency");
			CurrencyConversionRates rates = getCurrencyConversionMap().get(currency);
			if (rates != null)
			{
				// Rates are nested in their currency's element, where the XML constructor looks
				// for them.
				currencyElement.addChild(rates.toXMLElement("Rates"));
			}
			element.addChild(currencyElement);
		}
		if (getGroupCurrency() != null)
		{
			// The group currency is written by identifier only and resolved against the currencies
			// on import.
			element.setAttribute("groupCurrency", XMLUtil.toString(getGroupCurrency().getIdentifier()));
		}
		element.setAttribute("documentCollectionState", getDocumentCollectionState().name());
		element.setAttribute("isArchived", XMLUtil.toString(isArchived()));
		element.setAttribute("taskType", getTaskType().name());
		element.setAttribute("isTaskManagementActivated", XMLUtil.toString(isTaskManagementActivated()));
		element.setAttribute("isICAdjustmentActivated", XMLUtil.toString(isICAdjustmentActivated()));
		element.setAttribute("isICAdjustmentCompleted", XMLUtil.toString(isICAdjustmentCompleted()));
		if (getEricVersion() != null)
		{
			element.setAttribute("ericVersion", getEricVersion());
		}
		PersistentMediaDocument.fillXMLElement(element, (PersistentMediaDocument) readField(DESCRIPTION_INDEX, txn), "description");
		for (MilestoneContainer milestone : getMilestones().values())
		{
			element.addChild(milestone.getXMLElement("Milestone"));
		}
		// Folders are written by object id and resolved by a finalizer on import.
		getTaskProjectFolders().forEach((processType, folder) -> {
			LNElement folderElement = new LNElement("TaskProjectFolder");
			folderElement.setAttribute("processType", processType.name());
			folderElement.setAttribute("oid", XMLUtil.toString(folder.getObjectID()));
			element.addChild(folderElement);
		});
		getTaskDays().forEach((key, day) -> {
			LNElement dayElement = new LNElement("TaskDay");
			dayElement.setAttribute("key", key);
			dayElement.setAttribute("day", Encodings.encodeToXML(day));
			element.addChild(dayElement);
		});
		getTaskDescriptions().forEach((processType, description) -> {
			LNElement descriptionElement = new LNElement("TaskDescription");
			descriptionElement.setAttribute("processType", processType.name());
			PersistentMediaDocument.fillXMLElement(descriptionElement, description, "description");
			element.addChild(descriptionElement);
		});
		// The chats element is written only when there are chats, which is exactly when the XML
		// constructor replaces the empty cache.
		if (getReconciliationCache().hasChatHistory())
		{
			LNElement chats = new LNElement("ReconciliationChats");
			getReconciliationCache().writeChatsTo(chats);
			element.addChild(chats);
		}
	}

	// ------------------------------------------------------------------ persistence

	@Override
	public Object _ln_getFieldValue(int index)
	{
		// Indices 0 to 11 belong to the superclass; own fields start at 12, in the order of the
		// index constants.
		if (index < 12)
		{
			return super._ln_getFieldValue(index);
		}
		switch (index - 12)
		{
			case 0: return taxonomyObjectByteArray;
			case 1: return taxonomyCacheByteArray;
			case 2: return taxonomyFileName;
			case 3: return currencies;
			case 4: return groupCurrency;
			case 5: return currencyConversionMap;
			case 6: return documentCollectionState;
			case 7: return archived;
			case 8: return taskType;
			case 9: return taskManagementActivated;
			case 10: return icAdjustmentActivated;
			case 11: return icAdjustmentCompleted;
			case 12: return milestones;
			case 13: return taskProjectFolders;
			case 14: return taskDays;
			case 15: return description;
			case 16: return reconciliationCache;
			case 17: return ericVersion;
			case 18: return taskDescriptions;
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
		switch (index - 12)
		{
			// Each case casts to the field's declared type, so a value of another type throws a
			// ClassCastException.
			case 0: taxonomyObjectByteArray = (byte[]) value; return;
			case 1: taxonomyCacheByteArray = (byte[]) value; return;
			case 2: taxonomyFileName = (String) value; return;
			case 3: currencies = (PersistentList<InstanceDocumentCurrency>) value; return;
			case 4: groupCurrency = (InstanceDocumentCurrency) value; return;
			case 5: currencyConversionMap = (PersistentMap<InstanceDocumentCurrency, CurrencyConversionRates>) value; return;
			case 6: documentCollectionState = (InstanceDocumentCollectionState) value; return;
			case 7: archived = (Boolean) value; return;
			case 8: taskType = (TaskType) value; return;
			case 9: taskManagementActivated = (Boolean) value; return;
			case 10: icAdjustmentActivated = (Boolean) value; return;
			case 11: icAdjustmentCompleted = (Boolean) value; return;
			case 12: milestones = (PersistentMap<UUID, MilestoneContainer>) value; return;
			case 13: taskProjectFolders = (PersistentMap<ProcessType, TaskProjectFolder>) value; return;
			case 14: taskDays = (PersistentMap<String, Date>) value; return;
			case 15: description = (PersistentMediaDocument) value; return;
			case 16: reconciliationCache = (ReconciliationCache) value; return;
			case 17: ericVersion = (String) value; return;
			case 18: taskDescriptions = (PersistentMap<ProcessType, PersistentMediaDocument>) value; return;
			default: throw new IllegalStateException("wrong index: " + index);
		}
	}

	/**
	 * 12 inherited fields plus the 19 own ones.
	 */
	@Override
	public int _ln_getFieldCount()
	{
		// 12 inherited fields plus 19 own ones, 31 in all.
		return 12 + FIELD_COUNT;
	}

	@Override
	public String _ln_getFieldName(int index)
	{
		if (index < 12)
		{
			return super._ln_getFieldName(index);
		}
		if (index - 12 < FIELD_COUNT)
		{
			// Index 15 gives FIELD_NAMES[3], "currencies".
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
		// CURRENCIES_INDEX 3 is read as field 15, the slot _ln_getFieldValue maps to currencies.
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
}
