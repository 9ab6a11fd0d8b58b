/*
 * Stores one report-unit folder inside a document collection. For each of three stages (collect,
 * approve, send) it links a task folder, and it holds the folder's report-export settings, all
 * kept in transactional slots that are read and written through readField and writeField. Export
 * flags and per-element export values belong to the folder itself when its individual flag is set.
 * Otherwise they are resolved by walking up parent folders until one is individual or the
 * collection is reached, where fixed defaults apply. Task folders are created on demand by
 * getOrCreateTaskFolder, attached to the collection's task tree on setParent, renamed and killed
 * with the folder, and re-linked after an XML import by a finalizer. Structural edits are gated by
 * the parent collection's open or closed state.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.IdentifiableUtil;
import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListener;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.identifiable.shared.datamodel.OptionalStructureChangeHint;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentFolderAddedEvent;
import com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentFolderCreatedEvent;
import com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentFolderDeletedEvent;
import com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentFolderEditedEvent;
import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.container.DimensionPresentationOption;
import com.calnolio.lib.grouprep1_shared.container.ExportValues;
import com.calnolio.lib.grouprep1_shared.container.PDFExportInformationContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.TaxonomyElementTreeDataNode;
import com.calnolio.lisa.doc.html.MediaBlock;
import com.calnolio.lisa.doc.html.ParagraphBlock;
import com.calnolio.lisa.doc.html.TextContent;
import com.calnolio.lisa.util.Resources;
import com.calnolio.sarah.database.model.task.TaskProjectFolder;
import com.calnolio.sarah.database.model.tree.LinkNode;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.sarah.database.model.tree.config.AddableChildrenConfig;
import com.calnolio.sarah.database.model.util.CopyContext;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.model.xml.XMLRestoreContext;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.summa.shared.SummaKeys;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.NameData;
import ln.base_log.Logger;
import ln.base_util.ExceptionDescriptionGenerator;
import ln.base_util.Util;
import ln.imdb.DatabaseAccess;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentLinkedHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A folder's parent is either another folder of this type or, for the top report-unit folder, the
 * document collection itself, and many methods below branch on which of the two it is.
 */
public class InstanceDocumentFolder extends AbstractInstanceDocumentFolder implements PersistentListener, PdfExportConfigurationOwner, DefaultObjectGraphMember {

	// Output-Taskordner dieses Ordners
	private InstanceDocumentTaskFolder collectTaskFolder;
	/**
	 * Approve and send counterparts of collectTaskFolder. The constructors do not write these
	 * slots; getOrCreateTaskFolder or the import finalizer fills them.
	 */
	private InstanceDocumentTaskFolder approveTaskFolder;
	private InstanceDocumentTaskFolder sendTaskFolder;

	// Flags für den Berichtsexport
	private boolean exportIndividual;
	/**
	 * Consulted only when exportIndividual is true; otherwise the getters below take the value
	 * from ancestor folders.
	 */
	private boolean exportNullValuesForCube;
	private boolean exportDetailOutlines;
	private boolean exportReconciliation;
	private boolean exportDifferencesOnlyForReconciliation;
	/**
	 * Number of reconciliation columns; 0 after construction and 0 as the fallback at the top of
	 * an inherited chain.
	 */
	private int reconciliationColumnCount;	

	// Exportinformationen je Element
	private PersistentMap<UUID, PersistentExportValues> exportValues;

    /**
     * Slot indices relative to this class. readField and writeField add 12, the number of
     * superclass slots, so COLLECT_TASK_FIELD is slot 12 and EXPORT_VALUES_FIELD is slot 21, the
     * last of the 22 reported by _ln_getFieldCount.
     */
    private static int COLLECT_TASK_FIELD = 0;
    private static int APPROVE_TASK_FIELD = 1;
    private static int SEND_TASK_FIELD = 2;
    private static int EXPORT_INDIVIDUAL_FIELD = 3;
    private static int EXPORT_NULL_VALUES_FIELD = 4;
    private static int EXPORT_DETAIL_OUTLINES_FIELD = 5;
    private static int EXPORT_RECONCILIATION_FIELD = 6;
    private static int EXPORT_DIFFERENCES_ONLY_FIELD = 7;
    private static int RECONCILIATION_COLUMN_FIELD = 8;
    private static int EXPORT_VALUES_FIELD = 9;
    private static int UNUSED_FIELD = 10;

	/**
	 * Creates a new folder with these defaults: not individual, null values and differences-only
	 * on, detail outlines and reconciliation off, zero columns and an empty export map. Task
	 * folder slots are not written here.
	 */
	public InstanceDocumentFolder(TaxonomyWorkspaceType workspaceType) {
		super(workspaceType);

		Transaction tx = Transaction.current();
        writeField(Boolean.valueOf(false), EXPORT_INDIVIDUAL_FIELD, tx);
        writeField(Boolean.valueOf(true), EXPORT_NULL_VALUES_FIELD, tx);
        writeField(Boolean.valueOf(false), EXPORT_DETAIL_OUTLINES_FIELD, tx);
        writeField(Boolean.valueOf(false), EXPORT_RECONCILIATION_FIELD, tx);
        writeField(Boolean.valueOf(true), EXPORT_DIFFERENCES_ONLY_FIELD, tx);
        writeField(Integer.valueOf(0), RECONCILIATION_COLUMN_FIELD, tx);
        writeField(new PersistentLinkedHashMap<>(), EXPORT_VALUES_FIELD, tx);

		// The created event is scheduled only after every export slot holds its default.
		NotificationHandler.current().schedule(new InstanceDocumentFolderCreatedEvent(this));

		// Icon and row format are set only by this constructor; the XML and copy constructors
		// leave them to the superclass.
		setSymbol(Symbol.FOLDER_16);
		setRowFormatID(Resources.FORMAT_FOLDER_4_STANDARD);
	}

	/**
	 * Rebuilds a folder from an XML element. Defaults are written first so every slot holds a
	 * value, and then loadFromElement overwrites them.
	 */
	public InstanceDocumentFolder(LNElement element) {
		super(element);

		Transaction tx = Transaction.current();
        writeField(Boolean.valueOf(false), EXPORT_INDIVIDUAL_FIELD, tx);
        writeField(Boolean.valueOf(true), EXPORT_NULL_VALUES_FIELD, tx);
        writeField(Boolean.valueOf(false), EXPORT_DETAIL_OUTLINES_FIELD, tx);
        writeField(Boolean.valueOf(false), EXPORT_RECONCILIATION_FIELD, tx);
        writeField(Boolean.valueOf(true), EXPORT_DIFFERENCES_ONLY_FIELD, tx);
        writeField(Integer.valueOf(0), RECONCILIATION_COLUMN_FIELD, tx);
        writeField(new PersistentLinkedHashMap(), EXPORT_VALUES_FIELD, tx);

        // loadFromElement falls back to true for isExportIndividual, not to the false default
        // above, so an element without that attribute yields an individual folder.
        loadFromElement(element);
	}

	/**
	 * Copy constructor used by doNewInstance and doCreateTemplateCopy. It copies the six export
	 * settings and the export map entries, but not the task folder links, so a copy starts without
	 * task folders.
	 */
	public InstanceDocumentFolder(InstanceDocumentFolder original) {
		super(original);

		Transaction tx = Transaction.current();
        writeField(Boolean.valueOf(false), EXPORT_INDIVIDUAL_FIELD, tx);
        writeField(Boolean.valueOf(true), EXPORT_NULL_VALUES_FIELD, tx);
        writeField(Boolean.valueOf(false), EXPORT_DETAIL_OUTLINES_FIELD, tx);
        writeField(Boolean.valueOf(false), EXPORT_RECONCILIATION_FIELD, tx);
        writeField(Boolean.valueOf(true), EXPORT_DIFFERENCES_ONLY_FIELD, tx);
        writeField(Integer.valueOf(0), RECONCILIATION_COLUMN_FIELD, tx);
        writeField(new PersistentLinkedHashMap(), EXPORT_VALUES_FIELD, tx);

        // Each value is unboxed and boxed again, which needs the original's slots to be non-null;
        // the three constructors above ensure this by writing defaults.
        writeField(Boolean.valueOf(((Boolean) original.readField(EXPORT_INDIVIDUAL_FIELD, tx)).booleanValue()), EXPORT_INDIVIDUAL_FIELD, tx);
        writeField(Boolean.valueOf(((Boolean) original.readField(EXPORT_NULL_VALUES_FIELD, tx)).booleanValue()), EXPORT_NULL_VALUES_FIELD, tx);
        writeField(Boolean.valueOf(((Boolean) original.readField(EXPORT_DETAIL_OUTLINES_FIELD, tx)).booleanValue()), EXPORT_DETAIL_OUTLINES_FIELD, tx);
        writeField(Boolean.valueOf(((Boolean) original.readField(EXPORT_RECONCILIATION_FIELD, tx)).booleanValue()), EXPORT_RECONCILIATION_FIELD, tx);
        writeField(Integer.valueOf(((Integer) original.readField(RECONCILIATION_COLUMN_FIELD, tx)).intValue()), RECONCILIATION_COLUMN_FIELD, tx);
        writeField(Boolean.valueOf(((Boolean) original.readField(EXPORT_DIFFERENCES_ONLY_FIELD, tx)).booleanValue()), EXPORT_DIFFERENCES_ONLY_FIELD, tx);

        // The copy gets a separate new map that is filled with the original's entries, rather than
        // sharing the original's map object.
        writeField(new PersistentLinkedHashMap(), EXPORT_VALUES_FIELD, tx);
        ((PersistentMap) readField(EXPORT_VALUES_FIELD, tx)).putAll((PersistentMap) original.readField(EXPORT_VALUES_FIELD, tx));
                        
		NotificationHandler.current().schedule(new InstanceDocumentFolderCreatedEvent(this));
	}

	/**
	 * Gibt die ID für einen InstanceDocumentFolder zurück.
	 *
	 * @return Node-ID des InstanceDocumentFolder.
	 */
	@Override
	public NodeID getNodeID() {
		return NodeIDs.INSTANCE_DOCUMENT_FOLDER;
	}

	/**
	 * Gibt die Daten für den Eigenschaften-Dialog des Berichtsordners zurück.
	 *
	 * @return Map der Eigenschaften.
	 */
	@Override
	public @NotNull Map<String, Object> getPanelData() {
		// Adds to the superclass data: whether general properties are editable, views of this
		// folder and of its collection, the collection's general and currency entries, and the
		// revision number map.
		Map<String, Object> data = super.getPanelData();

		boolean folderGeneralPropertiesEnabled;
		try {
			// The top folder directly under the collection gets its general properties locked; its
			// displayed name is fixed by getNameData in any case.
			folderGeneralPropertiesEnabled = !isParentDocumentCollection();
		} catch (IllegalStateException e) {
			throw asStateException(e);
		}
		data.put("isFolderGeneralPropertiesEditable", folderGeneralPropertiesEnabled);

		data.put("instanceDocumentRootFolder", createIdentifiableView());

		InstanceDocumentCollection parentCollection = InstanceDocumentUtil.getParentCollection(this);
		// The collection writes its own general and currency entries into the same map that this
		// folder is filling.
		parentCollection.fillGeneralAndCurrencyPanelData(data);
		data.put("parentCollection", parentCollection.createIdentifiableView());

		Map<Long, String> revisionMap = InstanceDocumentUtil.getRevisionStringMap(this);
		data.put("revisionNumberMap", revisionMap);

		return data;
	}

	/**
	 * Registriert alle TaskFolder als Listener.
	 *
	 * @param helper Helfer zum registrieren von Listenern.
	 */
	public void register(ListenerRegistrationHelper helper) {
		// All three task folder slots are handed to the helper; subjectKilled is the matching
		// callback when one of them is deleted.
		Transaction tx = Transaction.current();
		helper.register((InstanceDocumentTaskFolder) readField(COLLECT_TASK_FIELD, tx));
		helper.register((InstanceDocumentTaskFolder) readField(APPROVE_TASK_FIELD, tx));
		helper.register((InstanceDocumentTaskFolder) readField(SEND_TASK_FIELD, tx));
	}

	/**
	 * Sorgt dafür, dass die Verbindung vom InstanceDocumentFolder zum gelöschten TaskFolder entfernt wird.
	 *
	 * @param subject TaskFolder
	 */
	public void subjectKilled(PersistentListenerSubject subject) {
		// Slots are compared in collect, approve, send order, and only the first slot holding the
		// killed subject is cleared.
		Transaction tx = Transaction.current();

		if (Util.equals(subject, (InstanceDocumentTaskFolder) readField(COLLECT_TASK_FIELD, tx))) {
			writeField(null, COLLECT_TASK_FIELD, tx);
			return;
		}
		if (Util.equals(subject, (InstanceDocumentTaskFolder) readField(APPROVE_TASK_FIELD, tx))) {
			writeField(null, APPROVE_TASK_FIELD, tx);
			return;
		}
		if (Util.equals(subject, (InstanceDocumentTaskFolder) readField(SEND_TASK_FIELD, tx))) {
			writeField(null, SEND_TASK_FIELD, tx);
		}
	}

	/**
	 * Returns the raw stored flag; unlike the getters below, it never consults ancestors.
	 */
	@Override
	public final boolean isExportIndividual() {
		Transaction tx = Transaction.current();
		return ((Boolean) readField(EXPORT_INDIVIDUAL_FIELD, tx));
	}

	/**
	 * Returns the own flag when individual, otherwise the value of the nearest individual
	 * ancestor, and true once the walk reaches a non-folder parent. E.g. collection > Top (not
	 * individual) > Mid (individual, false) > Leaf (not individual): Leaf asks Mid and gets false.
	 */
	@Override
	public final boolean isExportNullValuesForCube() {
		Transaction tx = Transaction.current();
		if ((Boolean) readField(EXPORT_INDIVIDUAL_FIELD, tx)) {
			return ((Boolean) readField(EXPORT_NULL_VALUES_FIELD, tx));
		} else {
			Node parent;
			try {
				parent = getParent();
			} catch (IllegalStateException e) {
				throw asStateException(e);
			}
			// Each step calls the same public getter on the parent, so the recursion ends at the
			// first individual folder or at the collection.
			if (parent instanceof InstanceDocumentFolder) {
				return ((InstanceDocumentFolder) parent).isExportNullValuesForCube();
			} else {
				return true;
			}
		}
	}

	/**
	 * Same inheritance walk; the fallback at the top is true, matching the constructor default.
	 */
	@Override
	public final boolean isExportDifferencesOnlyForReconciliation() {
		Transaction tx = Transaction.current();
		if ((Boolean) readField(EXPORT_INDIVIDUAL_FIELD, tx)) {
			return ((Boolean) readField(EXPORT_DIFFERENCES_ONLY_FIELD, tx));
		} else {
			Node parent;
			try {
				parent = getParent();
			} catch (IllegalStateException e) {
				throw asStateException(e);
			}
			if (parent instanceof InstanceDocumentFolder) {
				return ((InstanceDocumentFolder) parent).isExportDifferencesOnlyForReconciliation();
			} else {
				return true;
			}
		}
	}

	/**
	 * Same walk. The top-level fallback is true even though new folders store false, so a chain
	 * with no individual folder exports detail outlines.
	 */
	@Override
	public final boolean isExportDetailOutlines() {
		Transaction tx = Transaction.current();
		if ((Boolean) readField(EXPORT_INDIVIDUAL_FIELD, tx)) {
			return ((Boolean) readField(EXPORT_DETAIL_OUTLINES_FIELD, tx));
		} else {
			Node parent;
			try {
				parent = getParent();
			} catch (IllegalStateException e) {
				throw asStateException(e);
			}
			if (parent instanceof InstanceDocumentFolder) {
				return ((InstanceDocumentFolder) parent).isExportDetailOutlines();
			} else {
				return true;
			}
		}
	}

	/**
	 * Same walk, but at the top the result depends on the workspace: true only for GROUP_REPORTING
	 * and false for every other type.
	 */
	@Override
	public final boolean isExportReconciliation() {
		Transaction tx = Transaction.current();
		if ((Boolean) readField(EXPORT_INDIVIDUAL_FIELD, tx)) {
			return ((Boolean) readField(EXPORT_RECONCILIATION_FIELD, tx));
		} else {
			Node parent;
			try {
				parent = getParent();
			} catch (IllegalStateException e) {
				throw asStateException(e);
			}
			if (parent instanceof InstanceDocumentFolder) {
				return ((InstanceDocumentFolder) parent).isExportReconciliation();
			} else {
				TaxonomyWorkspaceType workspaceType;
				try {
					workspaceType = getWorkspaceType();
				} catch (IllegalStateException e) {
					throw asStateException(e);
				}
				return (workspaceType == TaxonomyWorkspaceType.GROUP_REPORTING);
			}
		}
	}

	/**
	 * Same walk for the column count, with 0 as the fallback at the top.
	 */
	@Override
	public final int getReconciliationColumnCount() {
		Transaction tx = Transaction.current();
		if ((Boolean) readField(EXPORT_INDIVIDUAL_FIELD, tx)) {
			return ((Integer) readField(RECONCILIATION_COLUMN_FIELD, tx));
		} else {
			Node parent;
			try {
				parent = getParent();
			} catch (IllegalStateException e) {
				throw asStateException(e);
			}
			if (parent instanceof InstanceDocumentFolder) {
				return ((InstanceDocumentFolder) parent).getReconciliationColumnCount();
			} else {
				return 0;
			}
		}
	}

	/**
	 * Gibt die Liste der Infos zur Dimensionsverteilung der Dokumente im Ordner zurück
	 *
	 * @return Liste der Infos zur Dimensionsverteilung der Dokumente im Ordner
	 */
	@Override
	public Map<UUID, ExportValues> getExportValues() {
		// Gets the taxonomy root through the parent collection, loading the taxonomy if needed,
		// and starts the inheritance walk at this folder's parent.
		InstanceDocumentCollection collection = InstanceDocumentUtil.getParentCollection(this);
		ConceptRootElement rootElement = collection.getOrLoadTaxonomy().getRootElementUI();
		return getExportValues(getParent(), rootElement);
	}

	/**
	 * Aktualisiert die ExportInformationen(PDFExportInformationContainer) in einem Ordner oder Dokument für einen Berichtsexport
	 * @param info ExportInformationen, die im Ordner gesetzt werden sollen
	 */
	@Override
	public void updatePDFExportInformation(PDFExportInformationContainer info) {
		// All six settings are stored first, so the individual flag read below is the one just
		// written.
		Transaction tx = Transaction.current();
		writeField(Boolean.valueOf(info.isExportIndividual()), EXPORT_INDIVIDUAL_FIELD, tx);
		writeField(Boolean.valueOf(info.isExportNullValuesForCube()), EXPORT_NULL_VALUES_FIELD, tx);
		writeField(Boolean.valueOf(info.isExportDetailOutlines()), EXPORT_DETAIL_OUTLINES_FIELD, tx);
		writeField(Boolean.valueOf(info.isExportReconciliation()), EXPORT_RECONCILIATION_FIELD, tx);
		writeField(Boolean.valueOf(info.isExportDifferencesOnlyForReconciliation()), EXPORT_DIFFERENCES_ONLY_FIELD, tx);
		// The column count is unboxed, so info must carry a non-null count.
		writeField(Integer.valueOf(info.getReconciliationColumnCount().intValue()), RECONCILIATION_COLUMN_FIELD, tx);

		Map<UUID, ExportValues> newExportValues;

		// An individual folder keeps the map supplied in info. A non-individual folder ignores it
		// and stores the values resolved from its ancestors, so its stored map mirrors the
		// inherited one as of this update.
		if ((Boolean) readField(EXPORT_INDIVIDUAL_FIELD, tx)) {
			newExportValues = info.getExportValues();
		} else {
			InstanceDocumentCollection collection = InstanceDocumentUtil.getParentCollection(this);
			ConceptRootElement rootElement = collection.getOrLoadTaxonomy().getRootElementUI();
			newExportValues = getExportValues(getParent(), rootElement);
		}

		replaceExportValues(newExportValues);
	}

	/**
	 * Prüft anhand dieser Methode, ob ein Element als Eltern-Element für den Berichtsordner funktioniert.
	 *
	 * @param element Kandidat für Eltern-Element.
	 * @return True, wenn ein Element als Eltern-Element hinzugefügt werden kann, False sonst.
	 */
	public static boolean isNewParentSuitable(AbstractTaxonomyElement element) {
		// Only another folder qualifies; a collection or a document does not.
		return (element instanceof InstanceDocumentFolder);
	}

	/**
	 * Gibt den Namen des Ordners im Baum zurück.
	 *
	 * @return Name im Baum.
	 */
	@Override
	public String getNameAsString() {
		// Formats getNameData, so the fixed name of the top folder shows up here as well.
		return DisplayDataFormatContextManager.toDisplayString(getNameData());
	}

	/**
	 * Liefert den Namen des Ordners.
	 * Es wird geprüft, ob das Elternelement eine InstanceDocumentCollection ist.
	 *
	 * @return lokalisierter Name
	 */
	@Override
	public @NotNull NameData getNameData() {
		Node parent;
		try {
			parent = getParent();
		} catch (IllegalStateException e) {
			throw asStateException(e);
		}

		// The top folder under the collection always shows this fixed German name, whatever name
		// is stored.
		if (parent instanceof InstanceDocumentCollection) {
			return UIName.DE("Berichtseinheiten");
		} else {
			return super.getNameData();
		}
	}

	/**
	 * RowFormat unabhängig von Workspace Type
	 *
	 * @return Zeilenformat-ID
	 */
	@Override
	public int getRowFormatID() {
		// The top folder is drawn bold; for nested folders the superclass decides.
		if (isParentDocumentCollection()) {
			return Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
		} else {
			return super.getRowFormatID();
		}
	}

	/**
	 * Überschreibt die Methode, um sicherstellen zu können, dass evt. exisitierende Tasks nun den selben Namen haben.
	 *
	 * @param name       neuer Name
	 * @param fireEvents wird an die Oberklasse weitergereicht
	 * @return true, wenn der Name geändert wurde, sonst false
	 */
	@Override
	public boolean setName(@NotNull NameData name, boolean fireEvents) {
		// Task folders are renamed before the superclass call and regardless of its result, so
		// they follow the new name even when super reports no change.
		Transaction tx = Transaction.current();
		if (readField(COLLECT_TASK_FIELD, tx) != null) {
			((InstanceDocumentTaskFolder) readField(COLLECT_TASK_FIELD, tx)).forceName(name);
		}
		if (readField(APPROVE_TASK_FIELD, tx) != null) {
			((InstanceDocumentTaskFolder) readField(APPROVE_TASK_FIELD, tx)).forceName(name);
		}
		if (readField(SEND_TASK_FIELD, tx) != null) {
			((InstanceDocumentTaskFolder) readField(SEND_TASK_FIELD, tx)).forceName(name);
		}

		return super.setName(name, fireEvents);
	}

	/**
	 * Ergänzt die Daten der Berichte als ModelEditEvent
	 */
	@Override
	public void scheduleModelEditEvent() {
		// The superclass event is always scheduled. The folder event is suppressed only when a
		// kill and a whole-tree kill are both in progress, so a single-node kill still sends it.
		super.scheduleModelEditEvent();
		if (isKillingInProgress()) {
			if (isTreeKillingInProgress()) {
				return;
			}
		}
		NotificationHandler.current().schedule(new InstanceDocumentFolderEditedEvent(this));
	}

	/**
	 * Gibt die Werte der Exportinformationen nach ihren Dimensionselementen zurueck
	 *
	 * @return Map von Inhalten bezogen auf die Dimensionselemente
	 */
	public PersistentMap<UUID, PersistentExportValues> getPersistentExportValues() {
		// Returns the stored map without the inheritance resolution that getExportValues applies,
		// so callers see this folder's own entries even when it is not individual.
		Transaction tx = Transaction.current();
		return (PersistentMap<UUID, PersistentExportValues>) readField(EXPORT_VALUES_FIELD, tx);
	}

	/**
	 * Berechnet die exportierten Werte durch Heraufhangeln zum Elternelement
	 *
	 * @param current     Elternelement der aktuellen Ebene
	 * @param rootElement Wurzelelement der Taxonomie
	 * @return Exportwerte je Element
	 */
	public Map<UUID, ExportValues> getExportValues(Node current, ConceptRootElement rootElement) {
		// Recursive resolver: current is the parent of the folder being evaluated, so each
		// recursive call moves one level up.
		Transaction tx = Transaction.current();
		Map<UUID, ExportValues> newExportValuesMap = new LinkedHashMap<>();

		// An individual folder converts its own stored map using its own detail-outlines flag, and
		// the walk stops here.
		if ((Boolean) readField(EXPORT_INDIVIDUAL_FIELD, tx)) {
			newExportValuesMap = PersistentExportValues.getExportValues(rootElement, (PersistentMap) readField(EXPORT_VALUES_FIELD, tx), (Boolean) readField(EXPORT_DETAIL_OUTLINES_FIELD, tx), false);
		} else {
			// Reached when the top folder under the collection is not individual. Its own stored
			// map is used, with every dimension of every element forced to ROW presentation.
			if (current instanceof InstanceDocumentCollection) {
				//Anschauen, ob es exportiert werden kann und Reihen zurueckliefern
				Map<UUID, ExportValues> unfilteredValues = PersistentExportValues.getExportValues(rootElement, (PersistentMap) readField(EXPORT_VALUES_FIELD, tx), isExportDetailOutlines(), true);

				for (Map.Entry<UUID, ExportValues> elem : unfilteredValues.entrySet()) {
					LinkedHashMap<UUID, DimensionPresentationOption> reportLevelDetailDimensionMap = new LinkedHashMap<>();
					ExportValues exportValues = elem.getValue();

					for (UUID dimension : exportValues.getDimensions().keySet()) {
						reportLevelDetailDimensionMap.put(dimension, DimensionPresentationOption.ROW);
					}

					// The entry is rebuilt with the flag true and 0. Only the detail-outline
					// option and the page format are kept from the original entry, and its
					// dimension options are replaced by the ROW map.
					ExportValues detailExportValues = new ExportValues(true, reportLevelDetailDimensionMap, 0, exportValues.getDetailOutlineExportOption(), exportValues.getElementPageFormat());
					newExportValuesMap.put(elem.getKey(), detailExportValues);
				}
			} else {
				//Ebene einen hoeher haengeln
				newExportValuesMap = new LinkedHashMap<>(((InstanceDocumentFolder) current).getExportValues(current.getParent(), rootElement));
			}
		}

		return newExportValuesMap;
	}

	/**
	 * Takes over detail outlines, reconciliation, column count and the export map from a template
	 * folder; exportIndividual, null values and differences-only keep their current values.
	 */
	public void initByTemplate(InstanceDocumentFolder templateFolder) {
		Transaction tx = Transaction.current();
        writeField(Boolean.valueOf(((Boolean) templateFolder.readField(EXPORT_DETAIL_OUTLINES_FIELD, tx)).booleanValue()), EXPORT_DETAIL_OUTLINES_FIELD, tx);
        writeField(Boolean.valueOf(((Boolean) templateFolder.readField(EXPORT_RECONCILIATION_FIELD, tx)).booleanValue()), EXPORT_RECONCILIATION_FIELD, tx);
        writeField(Integer.valueOf(((Integer) templateFolder.readField(RECONCILIATION_COLUMN_FIELD, tx)).intValue()), RECONCILIATION_COLUMN_FIELD, tx);

        // A new map is written before putAll, so the previous entries are discarded rather than
        // merged with the template's.
        writeField(new PersistentLinkedHashMap(), EXPORT_VALUES_FIELD, tx);
        ((PersistentMap) readField(EXPORT_VALUES_FIELD, tx)).putAll((PersistentMap) templateFolder.readField(EXPORT_VALUES_FIELD, tx));
	}

	/**
	 * Gibt die Klassennamen der Bereiche zurück.
	 *
	 * @return Liste der Klassennamen.
	 */
	@Override
	protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
		// The client section class is named by a string, so renaming that class is not checked at
		// compile time.
		return DPSectionJavaClassNameInfo.create("com.calnolio.lib.grouprep1_client.InstanceDocumentFolderDPSection");
	}

	/**
	 * Erzeugt eine Kopie des Knotens.
	 *
	 * @param copyContext Kopierzusammenhang.
	 * @return Kopie.
	 */
	@Override
	protected HierarchyElement doNewInstance(CopyContext copyContext) {
		// The copy is registered under this folder's object id in the copy context.
		InstanceDocumentFolder instanceDocumentFolder = new InstanceDocumentFolder(this);
		copyContext.addOldToNewContext(getObjectID(), instanceDocumentFolder);
		return instanceDocumentFolder;
	}

	protected AddableChildrenConfig getAddableChildrenConfig() {
		// Children may be instance documents, accounting-area documents, separator markers or
		// nested folders.
		return AddableChildrenConfig.of(NodeIDs.INSTANCE_DOCUMENT, NodeIDs.ACCOUNTING_AREA_INSTANCE_DOCUMENT, com.calnolio.sarah.shared.workspace.NodeIDs.SEPARATOR_MARKER, NodeIDs.INSTANCE_DOCUMENT_FOLDER);
	}

	/**
	 * Setzt das Elternelement des Knotens.
	 *
	 * @param parent Elternelement.
	 */
	@Override
	protected final void setParent(HierarchyElement parent) {
		// After re-parenting, the folder announces itself if it is new, flags the documents below
		// it, and attaches its task folders under the task project folder resolved for the new
		// position.
		Transaction tx = Transaction.current();
		super.setParent(parent);
		// A null parent means the folder was detached, and none of the follow-up work applies.
		if (getParent() == null) {
			return;
		}
		// The added event is only sent for an object created in the current database session;
		// moving an existing folder sends none.
		if (DatabaseAccess.current().isNewCreated(this)) {
			NotificationHandler.current().schedule(new InstanceDocumentFolderAddedEvent(this));
		}
		// Skipped while the state manager reports that creation is in progress.
		if (!tx.getIMDB().getStateManager().isCreating()) {
			applyToInstanceDocuments(this);
		}
		// Each existing task folder is added under the project folder for its stage, so the task
		// tree keeps the same nesting as the folder tree.
		if (readField(COLLECT_TASK_FIELD, tx) != null) {
			getTaskProjectFolder(TaskStage.COLLECT).addChild((InstanceDocumentTaskFolder) readField(COLLECT_TASK_FIELD, tx));
		}
		if (readField(APPROVE_TASK_FIELD, tx) != null) {
			getTaskProjectFolder(TaskStage.APPROVE).addChild((InstanceDocumentTaskFolder) readField(APPROVE_TASK_FIELD, tx));
		}
		if (readField(SEND_TASK_FIELD, tx) != null) {
			getTaskProjectFolder(TaskStage.SEND).addChild((InstanceDocumentTaskFolder) readField(SEND_TASK_FIELD, tx));
		}
	}

	/**
	 * Erzeugt eine Baumrelevante Instanz dieses Knotens.
	 *
	 * @return Baumrelevante Instanz.
	 */
	@Override
	protected TreeDataNode doCreateTreeDataNode() {
		// Uses getNameData, so the top folder's tree node carries the fixed name.
		return new TaxonomyElementTreeDataNode(getObjectID(),
				getNameData(),
				getClass().getName(),
				getWorkspaceType(),
				IdentifiableUtil.getURIPath(this),
				TaxonomyElementTreeDataNode.Type.INSTANCE_DOCUMENT_FOLDER);
	}

	/**
	 * Erzeugt bei Bedarf einen neuen TaskFolder, wenn einer der erwarteten Tasks nicht angelegt ist und gibt diesen zurück.
	 *
	 * @param stage erwartete Stufe.
	 * @return Gefundener oder neuer TaskFolder.
	 */
	InstanceDocumentTaskFolder getOrCreateTaskFolder(TaskStage stage) {
		// Returns the existing task folder for the stage or creates it. Through
		// getTaskProjectFolder, it also creates any missing task folders of ancestor folders,
		// because each level is attached under its parent's task folder.
		InstanceDocumentTaskFolder existingFolder = getTaskFolder(stage);
		InstanceDocumentTaskFolder result = existingFolder;
		if (result == null) {
			Node parent;
			try {
				// The cast requires the parent to be a taxonomy folder.
				parent = (AbstractTaxonomyFolder) getParent();
			} catch (IllegalStateException e) {
				throw asStateException(e);
			}
			boolean sendNotificationToParent = false;
			try {
				// Evaluated before anything is created. An insert event is scheduled only if the
				// parent folder already had this stage's task folder; if that folder is created
				// during this same call, no separate insert event is sent for the child.
				sendNotificationToParent = (parent instanceof InstanceDocumentFolder) && (((InstanceDocumentFolder) parent).getTaskFolder(stage)) != null;
			} catch (IllegalStateException e) {
				throw asStateException(e);
			}
			// The new task folder takes this folder's name, and setName keeps it in step
			// afterwards.
			result = new InstanceDocumentTaskFolder(getNameData());
			setTaskFolder(stage, result);
			TaskProjectFolder taskProjectFolder = getTaskProjectFolder(stage);
			try {
				taskProjectFolder.addChild(result);
				if (sendNotificationToParent) {
					// The child was appended, so its index is childCount - 1; e.g. after adding to
					// two existing children, the event names index 2.
					taskProjectFolder.scheduleModelInsertEvent(result, taskProjectFolder.getChildCount() - 1);
				}
			} catch (IllegalStateException e) {
				throw asStateException(e);
			}
		}
		return result;
	}

	/**
	 * Führt die Löschung eine Instanz des Knotens in der Datenbank durch.
	 */
	@Override
	protected void doKill(Set<OptionalStructureChangeHint> optionalHints) {
		Transaction tx = Transaction.current();
		// The collection is looked up before super.doKill runs, so the lookup does not depend on
		// the folder's state after the kill.
		InstanceDocumentCollection parentCollection = InstanceDocumentUtil.getParentCollection(this);
		super.doKill(optionalHints);
		// Each existing task folder is killed with the same hints, so the task tree loses this
		// folder's counterparts too.
		if (readField(COLLECT_TASK_FIELD, tx) != null) {
			((InstanceDocumentTaskFolder) readField(COLLECT_TASK_FIELD, tx)).kill(optionalHints);
		}
		if (readField(APPROVE_TASK_FIELD, tx) != null) {
			((InstanceDocumentTaskFolder) readField(APPROVE_TASK_FIELD, tx)).kill(optionalHints);
		}
		if (readField(SEND_TASK_FIELD, tx) != null) {
			((InstanceDocumentTaskFolder) readField(SEND_TASK_FIELD, tx)).kill(optionalHints);
		}

		// The collection is informed of the removal before the deleted event is scheduled.
		parentCollection.instanceDocumentFolderKilled(this);

		NotificationHandler.current().schedule(new InstanceDocumentFolderDeletedEvent(this));
	}

	/**
	 * Erzeugt eine Kopie des Knotens und des Templates.
	 *
	 * @param parent      Elternelement der Kopie des Knotens und der Vorlage.
	 * @param copyContext Kopierzusammenhang.
	 * @return Kopie des Knotens und des Templates.
	 */
	@Override
	protected AbstractTaxonomyElement doCreateTemplateCopy(AbstractTaxonomyFolder parent, CopyContext copyContext) {
		// The copy is attached to the target parent first; then each child copies itself into the
		// copy, which recurses through the whole subtree.
		InstanceDocumentFolder dstFolder = new InstanceDocumentFolder(this);
		parent.doAddChild(dstFolder);
		for (HierarchyElement child : getSortableChildren()) {
			AbstractTaxonomyElement abstractTaxonomyElement;
			try {
				abstractTaxonomyElement = (AbstractTaxonomyElement) child;
			} catch (IllegalStateException e) {
				throw asStateException(e);
			}
			// When the target parent is this folder, the new copy is one of its children; skipping
			// it keeps the copy from being copied into itself.
			if (abstractTaxonomyElement != dstFolder) {
				try {
					(abstractTaxonomyElement).doCreateTemplateCopy(dstFolder, copyContext);
				} catch (IllegalStateException e) {
					throw asStateException(e);
				}
			}
		}
		// Unlike doNewInstance, the old-to-new mapping is recorded only after the subtree has been
		// copied.
		copyContext.addOldToNewContext(getObjectID(), dstFolder);
		return dstFolder;
	}

	/**
	 * Liefert einen bestimmten Output-Task-Folder zurück.
	 *
	 * @param stage erwartete Stufe.
	 * @return Ergebnis-Task.
	 */
	@Override
	protected InstanceDocumentTaskFolder getTaskFolder(TaskStage stage) {
		// Only the three stages have slots; any other stage throws.
		Transaction tx = Transaction.current();
		switch (stage) {
			case COLLECT:
				return (InstanceDocumentTaskFolder) readField(COLLECT_TASK_FIELD, tx);
			case APPROVE:
				return (InstanceDocumentTaskFolder) readField(APPROVE_TASK_FIELD, tx);
			case SEND:
				return (InstanceDocumentTaskFolder) readField(SEND_TASK_FIELD, tx);
			default:
				throw new IllegalStateException("unknown task type: " + stage);
		}
	}

	/**
	 * Prüft, ob ein Kind hinzugefügt werden darf.
	 *
	 * @param accountingArea Knoten aus Kontenrahmentaxonomie
	 */
	@Override
	protected void checkAddChildIsAllowed(AbstractTaxonomyElement accountingArea) {
		// Adding is refused while the parent collection is closed, and the message names the
		// collection type according to the workspace.
		InstanceDocumentCollection parentCollection = InstanceDocumentUtil.getParentCollection(this);
		if (parentCollection.getDocumentCollectionState() == SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Closed) {
			UIName documentCollectionName;
			try {
				documentCollectionName = getWorkspaceType().isGroupReporting() ? UIName.DE("Datenerfassungsmappe") : UIName.DE("E-Bilanzmappe");
			} catch (IllegalStateException e) {
				throw asStateException(e);
			}
			throw new IllegalUserActionException(UIText.textDE(
					"Die Aktion kann nicht durchgeführt werden, da die %1 geschlossen ist!")
					.param("%1", documentCollectionName).build());
		}

		// The licence check is only reached for a collection that is not closed.
		checkLicensed(accountingArea);
	}

	/**
	 * Prüft ob ein Kind in den Ordner verschoben werden darf.
	 *
	 * @param accountingArea Knoten aus Kontenrahmentaxonomie
	 */
	@Override
	protected void checkMoveChildIsAllowed(AbstractTaxonomyElement accountingArea) {
	    // Compares the collection the child comes from with this folder's collection. A move is
	    // refused when either is closed, unless both are the same collection. E.g. reordering
	    // within a closed collection passes, but moving from an open collection into a closed one
	    // fails.
	    InstanceDocumentCollection oldCollection = InstanceDocumentUtil.getParentCollection(accountingArea);
	    InstanceDocumentCollection newCollection = InstanceDocumentUtil.getParentCollection(this);
	    if (newCollection.getDocumentCollectionState() == SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Closed && !Util.equals(newCollection, oldCollection)) {
	        throw new IllegalUserActionException(
	                UIText.DE("Die Aktion kann nicht durchgeführt werden, da die Datenerfassungsmappe geschlossen ist!"));
        }
	    if (oldCollection.getDocumentCollectionState() == SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Closed && !Util.equals(newCollection, oldCollection)) {
	        throw new IllegalUserActionException(
	                UIText.DE("Die Aktion kann nicht durchgeführt werden, da die Datenerfassungsmappe geschlossen ist!"));
        }
	}

	/**
	 * Prüft, ob dieser Knoten gelöscht werden darf.
	 *
	 * @return true, wenn dieser Knoten gelöscht werden darf, sonst false.
	 */
	@Override
	protected boolean isKillAllowed() {
		// Deletion is allowed only in state Open; any other state blocks it, not just Closed.
		InstanceDocumentCollection parent = InstanceDocumentUtil.getParentCollection(this);
		return parent.getDocumentCollectionState() == SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentCollectionState.Open;
	}

	@Override
	List<MediaBlock> getMediaBlocks() {
		// Builds the explanation shown when deletion is refused, naming this folder and its
		// collection.
		final List<MediaBlock> blocks = new ArrayList<>();
		UIText message = UIText.textDE("Der Ordner '%1' kann nicht gelöscht werden, da die Datenerfassungsmappe '%2' geschlossen ist.")
				.param("%1", getModelLocaleName())
				.param("%2", InstanceDocumentUtil.getParentCollection(this).getModelLocaleName())
				.build();
		blocks.add(new ParagraphBlock(new TextContent(message)));
		return blocks;
	}

	/**
	 * Prüft, ob der Ordner gecuttet werden kann.
	 * Kann er, wenn der Eltern-Ordner auch ein Berichtseinheit-Ordner ist.
	 *
	 * @return true, wenn der Ordner gecuttet werden kann, sonst false.
	 */
	@Override
	public boolean isCuttable() {
		// Cutting needs the superclass to agree and a folder as parent, so the top folder directly
		// under the collection can never be cut.
		if (!super.isCuttable()) {
			return false;
		}
		Node parent;
		try {
			parent = getParent();
		} catch (IllegalStateException e) {
			throw asStateException(e);
		}
		if (!(parent instanceof InstanceDocumentFolder)) {
			return false;
		}
		return true;
	}

	/**
	 * Prüft, ob der Ordner als Kind hinzugefügt werden darf.
	 *
	 * @param importedNode Objekt, welches importiert oder dupliziert werden soll.
	 * @return false, wenn es ein Link Objekt ist oder wenn das Kind (interne) nicht Addable ist
	 */
	@Override
	protected boolean isChildAddable(Node importedNode) {
		// Link nodes are refused before the superclass rules are applied.
		if (importedNode instanceof LinkNode) {
			return false;
		}
		return super.isChildAddable(importedNode);
	}

	public void synchronizeExportValuesWithTax(Set<UUID> currentConceptIDs) {
        // Drops export entries whose concept id is no longer in the given set; an empty set clears
        // the whole map.
        Transaction tx = Transaction.current();
        ((PersistentMap<UUID, PersistentExportValues>) readField(EXPORT_VALUES_FIELD, tx)).entrySet().removeIf(map -> !currentConceptIDs.contains(map.getKey()));
    }

	/**
	 * Walks the subtree depth-first: a document is flagged and not descended into, and any other
	 * element has its children walked. The walk starts at this folder, so each document reachable
	 * through nested folders is flagged.
	 */
	private void applyToInstanceDocuments(HierarchyElement tfNode) {
		AbstractInstanceDocument doc;
		try {
			doc = (tfNode instanceof AbstractInstanceDocument ? (AbstractInstanceDocument) tfNode : null);
		} catch (IllegalStateException e) {
			throw asStateException(e);
		}
		if (doc != null) {
			doc.setParentChanged(true);
			return;
		}
		for (HierarchyElement child : tfNode.getSortableChildren()) {
			applyToInstanceDocuments(child);
		}
	}

	private void setTaskFolder(TaskStage stage, InstanceDocumentTaskFolder taskFolder) {
		// Writes the slot for the stage and then notifies listeners; an unknown stage throws
		// before anything is written.
		Transaction tx = Transaction.current();
		switch (stage) {
			case COLLECT:
				writeField(taskFolder, COLLECT_TASK_FIELD, tx);
				break;
			case APPROVE:
				writeField(taskFolder, APPROVE_TASK_FIELD, tx);
				break;
			case SEND:
				writeField(taskFolder, SEND_TASK_FIELD, tx);
				break;
			default:
				throw new IllegalStateException("unknown task type: " + stage);
		}

		fireListenerModified();
	}

	/**
	 * Finds the task project folder under which this folder's task folder belongs. For the top
	 * folder it is the collection's container for the stage. Otherwise it is the parent folder's
	 * task folder, created on demand, so a deeply nested folder builds any missing chain upward.
	 */
	private TaskProjectFolder getTaskProjectFolder(TaskStage stage) {
		Node parent;
		try {
			parent = (AbstractTaxonomyFolder) getParent();
		} catch (IllegalStateException e) {
			throw asStateException(e);
		}
		InstanceDocumentCollection parentCollection = InstanceDocumentUtil.getParentCollection(this);
		// Compares by identity with the collection's report-unit root folder.
		if (parent == parentCollection.getReportUnitRootFolder()) {
			long taskFolderId;
			switch (stage) {
				case COLLECT:
					// Only the object id of the container's project folder is kept; it is resolved
					// back to the folder below.
					taskFolderId = parentCollection.createCollectTaskContainer().getTaskProjectFolder().getObjectID();
					break;
				case APPROVE:
					taskFolderId = parentCollection.createApproveTaskContainer().getTaskProjectFolder().getObjectID();
					break;
				case SEND:
					taskFolderId = parentCollection.createSendTaskContainer().getTaskProjectFolder().getObjectID();
					break;
				default:
					throw new IllegalStateException("unknown task type: " + stage);
			}

			// The id is resolved to the project folder through the identifiable manager.
			return (TaskProjectFolder) IdentifiableManager.current().getIdentifiableThrowRuntimeException(taskFolderId, this);
		} else {
			return ((InstanceDocumentFolder) parent).getOrCreateTaskFolder(stage);
		}
	}

	private void replaceExportValues(Map<UUID, ExportValues> newExportValues) {
		// Clears the stored map and wraps each incoming value in a PersistentExportValues, keeping
		// the incoming order in the linked map.
		Transaction tx = Transaction.current();
		((PersistentMap) readField(EXPORT_VALUES_FIELD, tx)).clear();
		for (Map.Entry<UUID, ExportValues> entry : newExportValues.entrySet()) {
			((PersistentMap) readField(EXPORT_VALUES_FIELD, tx)).put(entry.getKey(), new PersistentExportValues(entry.getValue()));
		}
	}

	/**
	 * Task folders are referenced by object id, missing where the folder has none. Ids above 0 are
	 * resolved later by a finalizer, once the import has created all objects.
	 */
	private void loadFromElement(LNElement element) {
		Transaction tx = Transaction.current();
		// A missing attribute yields 0, meaning that no task folder of that stage exists.
		long collectTaskId = XMLUtil.getLong(element, "collectTaskFolder", 0L);
		long approveTaskId = XMLUtil.getLong(element, "approveTaskFolder", 0L);
		long sendTaskId = XMLUtil.getLong(element, "sendTaskFolder", 0L);
		if ((collectTaskId > 0L) || (approveTaskId > 0L) || (sendTaskId > 0L)) {
			// The finalizer carries this folder's object id, so it can find the folder once the
			// import is complete.
			XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer(new TaskFolderLinkFinalizer(getObjectID(), collectTaskId, approveTaskId, sendTaskId));
		}

		// These fallbacks apply to elements written without the attribute: individual, null values
		// and differences-only default to true, detail outlines and reconciliation to false.
		writeField(Boolean.valueOf(XMLUtil.getBoolean(element, "isExportIndividual", true)), EXPORT_INDIVIDUAL_FIELD, tx);
		writeField(Boolean.valueOf(XMLUtil.getBoolean(element, "isExportNullValuesCube", true)), EXPORT_NULL_VALUES_FIELD, tx);
		writeField(Boolean.valueOf(XMLUtil.getBoolean(element, "isExportDetailOutlines", false)), EXPORT_DETAIL_OUTLINES_FIELD, tx);
		writeField(Boolean.valueOf(XMLUtil.getBoolean(element, "isExportReconciliation", false)), EXPORT_RECONCILIATION_FIELD, tx);
		TaxonomyWorkspaceType workspaceType;
		// Reconciliation read as true is reset to false in an E-balance workspace.
		if ((Boolean) readField(EXPORT_RECONCILIATION_FIELD, tx)) {
			try {
				workspaceType = getWorkspaceType();
			} catch (IllegalStateException e) {
				throw asStateException(e);
			}

			if (workspaceType.isEBalance()) {
				writeField(Boolean.valueOf(false), EXPORT_RECONCILIATION_FIELD, tx);
			}
		}
		// Read without a fallback value, unlike the other attributes.
		writeField(Integer.valueOf(XMLUtil.getInteger(element, "reconciliationColumnCount")), RECONCILIATION_COLUMN_FIELD, tx);
		writeField(Boolean.valueOf(XMLUtil.getBoolean(element, "isExportDifferencesOnlyReconciliation", true)), EXPORT_DIFFERENCES_ONLY_FIELD, tx);

		// Only ExportValue children flagged isExportElement are loaded, matching fillXMLElement2,
		// which writes only such entries. A missing key attribute yields the NIL UUID as the map
		// key.
		for (LNElement child : element.getChildren("ExportValue")) {
			if (XMLUtil.getBoolean(child, "isExportElement", false)) {
				UUID dimensionKey = XMLUtil.getUUIDOrNIL(child, "key");
				PersistentExportValues persistentExportValues = new PersistentExportValues(child);
				((PersistentMap) readField(EXPORT_VALUES_FIELD, tx)).put(dimensionKey, persistentExportValues);
			}
		}
	}

	/**
	 * Speichert Linked Folders und Referenzierte Persistente Infos zu Dimensionswerten ab.
	 *
	 * @param element XML-Element.
	 */
	@Override
	protected void fillXMLElement2(LNElement element) {
		Transaction tx = Transaction.current();
		// The attribute names here are the ones loadFromElement reads, so a written element loads
		// back into the same settings.
		super.fillXMLElement2(element);

		// Task folders are written as object ids, and only when set; a missing attribute loads
		// back as 0.
		if (readField(COLLECT_TASK_FIELD, tx) != null) {
			element.setAttribute("collectTaskFolder", XMLUtil.toString(((InstanceDocumentTaskFolder) readField(COLLECT_TASK_FIELD, tx)).getObjectID()));
		}
		if (readField(APPROVE_TASK_FIELD, tx) != null) {
			element.setAttribute("approveTaskFolder", XMLUtil.toString(((InstanceDocumentTaskFolder) readField(APPROVE_TASK_FIELD, tx)).getObjectID()));
		}
		if (readField(SEND_TASK_FIELD, tx) != null) {
			element.setAttribute("sendTaskFolder", XMLUtil.toString(((InstanceDocumentTaskFolder) readField(SEND_TASK_FIELD, tx)).getObjectID()));
		}

		element.setAttribute("isExportIndividual", XMLUtil.toString(((Boolean) readField(EXPORT_INDIVIDUAL_FIELD, tx)).booleanValue()));
		element.setAttribute("isExportNullValuesCube", XMLUtil.toString(((Boolean) readField(EXPORT_NULL_VALUES_FIELD, tx)).booleanValue()));
		element.setAttribute("isExportDetailOutlines", XMLUtil.toString(((Boolean) readField(EXPORT_DETAIL_OUTLINES_FIELD, tx)).booleanValue()));
		element.setAttribute("isExportReconciliation", XMLUtil.toString(((Boolean) readField(EXPORT_RECONCILIATION_FIELD, tx)).booleanValue()));
		element.setAttribute("reconciliationColumnCount", XMLUtil.toString(((Integer) readField(RECONCILIATION_COLUMN_FIELD, tx)).intValue()));
		element.setAttribute("isExportDifferencesOnlyReconciliation", XMLUtil.toString(((Boolean) readField(EXPORT_DIFFERENCES_ONLY_FIELD, tx)).booleanValue()));

		// Entries not flagged as export elements are left out of the XML, so they do not survive a
		// write and reload.
		for (Map.Entry<UUID, PersistentExportValues> entry : ((PersistentMap<UUID, PersistentExportValues>) readField(EXPORT_VALUES_FIELD, tx)).entrySet()) {
			if (entry.getValue().isExportElement()) {
				LNElement hElement = new LNElement("ExportValue");
				hElement.setAttribute("key", XMLUtil.toString(entry.getKey()));
				entry.getValue().fillXMLElement(hElement);
				element.addChild(hElement);
			}
		}
    }

    @Override
    public Object _ln_getFieldValue(int fieldId) {
        // Slots below 12 belong to the superclass, and slots 12 to 21 map to this class's fields
        // in the order of the constants above; e.g. slot 15 gives case 3, exportIndividual. Slot
        // 22 or higher falls through to the exception.
        switch (fieldId < 12 ? -1 : fieldId - 12) {
            case -1: {
                return super._ln_getFieldValue(fieldId);
            }
            case 0: {
                return this.collectTaskFolder;
            }
            case 1: {
                return this.approveTaskFolder;
            }
            case 2: {
                return this.sendTaskFolder;
            }
            case 3: {
                return this.exportIndividual;
            }
            case 4: {
                return this.exportNullValuesForCube;
            }
            case 5: {
                return this.exportDetailOutlines;
            }
            case 6: {
                return this.exportReconciliation;
            }
            case 7: {
                return this.exportDifferencesOnlyForReconciliation;
            }
            case 8: {
                return this.reconciliationColumnCount;
            }
            case 9: {
                return this.exportValues;
            }
        }
        throw new IllegalStateException("wrong index: " + fieldId);
    }

    @Override
    public void _ln_setFieldValue(int fieldId, Object fieldValue) {
        // Uses the same slot mapping. Boolean and int slots are unboxed into primitive fields, so
        // a null value for slots 15 to 20 throws.
        switch (fieldId < 12 ? -1 : fieldId - 12) {
            case -1: {
                super._ln_setFieldValue(fieldId, fieldValue);
                break;
            }
            case 0: {
                this.collectTaskFolder = (InstanceDocumentTaskFolder)fieldValue;
                break;
            }
            case 1: {
                this.approveTaskFolder = (InstanceDocumentTaskFolder)fieldValue;
                break;
            }
            case 2: {
                this.sendTaskFolder = (InstanceDocumentTaskFolder)fieldValue;
                break;
            }
            case 3: {
                this.exportIndividual = (Boolean)fieldValue;
                break;
            }
            case 4: {
                this.exportNullValuesForCube = (Boolean)fieldValue;
                break;
            }
            case 5: {
                this.exportDetailOutlines = (Boolean)fieldValue;
                break;
            }
            case 6: {
                this.exportReconciliation = (Boolean)fieldValue;
                break;
            }
            case 7: {
                this.exportDifferencesOnlyForReconciliation = (Boolean)fieldValue;
                break;
            }
            case 8: {
                this.reconciliationColumnCount = (Integer)fieldValue;
                break;
            }
            case 9: {
                this.exportValues = (PersistentMap)fieldValue;
                break;
            }
            default: {
                throw new IllegalStateException("wrong index: " + fieldId);
            }
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // The 12 superclass slots plus the 10 of this class.
        return 22;
    }

    @Override
    public String _ln_getFieldName(int fieldId) {
        // Slots 15 to 19 get is-prefixed names. These match the XML attribute names except for
        // null values and differences-only, whose XML names are shorter.
        switch (fieldId < 12 ? -1 : fieldId - 12) {
            case -1: {
                return super._ln_getFieldName(fieldId);
            }
            case 0: {
                return "collectTaskFolder";
            }
            case 1: {
                return "approveTaskFolder";
            }
            case 2: {
                return "sendTaskFolder";
            }
            case 3: {
                return "isExportIndividual";
            }
            case 4: {
                return "isExportNullValuesForCube";
            }
            case 5: {
                return "isExportDetailOutlines";
            }
            case 6: {
                return "isExportReconciliation";
            }
            case 7: {
                return "isExportDifferencesOnlyForReconciliation";
            }
            case 8: {
                return "reconciliationColumnCount";
            }
            case 9: {
                return "exportValues";
            }
        }
        throw new IllegalStateException("wrong index: " + fieldId);
    }

    @Override
    public boolean _ln_isSwappedField(int fieldId) {
        // None of this class's slots is swapped; only superclass slots can be.
        switch (fieldId < 12 ? -1 : fieldId - 12) {
            case -1: {
                return super._ln_isSwappedField(fieldId);
            }
            case 0: {
                return false;
            }
            case 1: {
                return false;
            }
            case 2: {
                return false;
            }
            case 3: {
                return false;
            }
            case 4: {
                return false;
            }
            case 5: {
                return false;
            }
            case 6: {
                return false;
            }
            case 7: {
                return false;
            }
            case 8: {
                return false;
            }
            case 9: {
                return false;
            }
        }
        throw new IllegalStateException("wrong index: " + fieldId);
    }

    private Object readField(int n, Transaction transaction) {
        // All slot access goes through the transaction's change manager with the offset 12; in
        // this class the Java fields themselves are touched only by _ln_getFieldValue and
        // _ln_setFieldValue.
        return _ln_getChangeManager(transaction).getFieldValue(this, n + 12, transaction);
    }

    private void writeField(Object object, int n, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, n + 12, object, transaction);
    }

    private Object readSwapField(int n, Transaction transaction) {
        // Swap data is addressed with the superclass field count as the offset instead of the
        // fixed 12.
        return transaction.readSwapData(this, n + super._ln_getFieldCount());
    }

    private void writeSwapField(Object object, int n, Transaction transaction) {
        transaction.writeSwapData(this, n + super._ln_getFieldCount(), (Data)object);
    }

    /**
     * This constructor and the next only delegate to the superclass: no defaults are written and
     * no created event is scheduled.
     */
    public InstanceDocumentFolder(LogConstructorElement element) {
        super(element);
    }

    public InstanceDocumentFolder(InstanceConstructorElement element) {
        super(element);
    }

    /**
     * Returns the exception it is given, so every catch that uses it rethrows the original
     * exception unchanged.
     */
    private static IllegalStateException asStateException(IllegalStateException e) {
        return e;
    }

    /**
     * Runs after an XML import, when all imported objects exist, and links the folder to its task
     * folders by object id.
     */
    private static class TaskFolderLinkFinalizer
            implements XMLImportFinalizer.Finalizer, ExceptionDescriptionGenerator {
        private final long folderId;
        private final long collectId;
        private final long approveId;
        private final long sendId;

        private TaskFolderLinkFinalizer(long folderId, long collectId, long approveId, long sendId) {
            this.folderId = folderId;
            this.collectId = collectId;
            this.approveId = approveId;
            this.sendId = sendId;
        }

        public @NotNull String generateExceptionDescription() {
            // Identifies the affected folder by object id in error descriptions.
            return "InstanceDocumentFolder: " + this.folderId;
        }

        @Override
        public void execute() {
            InstanceDocumentFolder folder;
            try {
                // The folder is looked up by id, because the finalizer keeps only ids.
                folder = (InstanceDocumentFolder) IdentifiableManager.current().getIdentifiableThrowRuntimeException(folderId, this);
            } catch (IllegalStateException e) {
                throw InstanceDocumentFolder.asStateException(e);
            }
            try {
                // Each stage with an id above 0 is attached; a stage with 0 had no task folder in
                // the XML.
                if (collectId > 0L) {
                    attachTaskFolder(folder, collectId, TaskStage.COLLECT);
                }
            } catch (IllegalStateException e) {
                throw InstanceDocumentFolder.asStateException(e);
            }
            try {
                if (approveId > 0L) {
                    attachTaskFolder(folder, approveId, TaskStage.APPROVE);
                }
            } catch (IllegalStateException e) {
                throw InstanceDocumentFolder.asStateException(e);
            }
            try {
                if (sendId > 0L) {
                    attachTaskFolder(folder, sendId, TaskStage.SEND);
                }
            } catch (IllegalStateException e) {
                throw InstanceDocumentFolder.asStateException(e);
            }
        }

        private void attachTaskFolder(InstanceDocumentFolder folder, long taskFolderId, TaskStage stage) {
            try {
                // setTaskFolder writes the slot and notifies listeners; it does not attach the
                // task folder under a project folder.
                folder.setTaskFolder(stage, (InstanceDocumentTaskFolder) IdentifiableManager.current().getIdentifiable(taskFolderId));
            } catch (IdentifiableNotFoundException e) {
                try {
                    // A missing task folder is tolerated only for restore files from a version
                    // flagged as corrupted: it is logged as fatal and left out, and the slot keeps
                    // its value. For any other version the import fails with a RuntimeException.
                    if (InstanceDocumentUtil.isCorruptedDatabaseVersion(XMLRestoreContext.getRestoreFileSoftwareVersion())) {
                        Logger.fatal(UIText.GLOBAL("For the InstanceDocumentFolder " + folder.getObjectID() + " the task folder of type '"
                                + stage + "' could not be found and was omitted for reparation!"), e);
                    } else {
						String message = "For the InstanceDocumentFolder " + folder.getObjectID() + " the task folder of type '"
								+ stage + "' could not be found!";
                        throw new RuntimeException(message, e);
                    }
                } catch (IllegalStateException ex) {
                    throw InstanceDocumentFolder.asStateException(ex);
                }
            } catch (IllegalStateException ex) {
                throw InstanceDocumentFolder.asStateException(ex);
            }
        }
    }

}
