package com.calnolio.lib.grouprep1_shared.servlet.imdb;

import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskUsersContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyTemplateInfoContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ValueOrDetailInformationContainer;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.Create;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteReading;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.annotation.Update;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.time.point.Date;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suppresses unused-member warnings for this interface. Its two string constants are not
 * referenced anywhere in this file.
 */
@SuppressWarnings("unused")
@Servlet(653)
public interface InstanceDocumentCollectionServlet extends PackagedResponseServlet {
	/**
	 * Interface fields are implicitly public static final. The text matches the name part of
	 * readIsICDataAdjustmentCompleted, but nothing here links the two, so renaming one does not
	 * change the other.
	 */
	String IS_IC_DATA_ADJUSTMENT_COMPLETED = "isICDataAdjustmentCompleted";

	/**
	 * Call to create an instance document in the Data Passport.
	 *
	 * @param parentOID             oid of the instance document
	 * @param instanceDocumentData  container with the instance document data
	 * @param workspaceType         workspace in which the taxonomy should be located
	 */
	@Create
	@MethodKey(2074)
	void createInstanceDocuments(
			long parentOID,
			@NotNull List<InstanceDocumentContainer> instanceDocumentData,
			TaxonomyWorkspaceType workspaceType
	) throws ServerAccessException;
	
	/**
	 * Executes the process of taking a given accounting area (instance document) for data entry. The instance
	 * document remains in the default collect task, and a reconciliation task is added.
	 *
	 * @param parentOID {@code oid} of the instance document collection tree node
	 * @param workspaceType         workspace in which the taxonomy should be located
	 * @param collectUsersContainer container with add user task data
	 */
	@Create
	@MethodKey(2072)
	void createAccountingAreaInstanceDocumentOrInstanceDocumentFolder(
			@NotNull List<TreeDataNode> nodes,
			long parentOID,
			TaxonomyWorkspaceType workspaceType,
			@NotNull InstanceDocumentTaskUsersContainer collectUsersContainer,
                @NotNull InstanceDocumentTaskUsersContainer approveUsersContainer,
                @NotNull InstanceDocumentTaskUsersContainer editorUsersContainer
	) throws ServerAccessException;

	/**
	 * Call to create a new taxonomy in the Data Passport.
	 *
	 * @param parentOID             oid of the parent tree node
	 * @param workspaceType         workspace in which the taxonomy should be located
	 */
	@Create
	@MethodKey(2073)
	void createAndInitElement(
			@NotNull NameData parentInfo,
			long parentOID,
			SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType taskType,
			@NotNull TaxonomyWorkspaceType workspaceType,
			String importSessionID,
			@Nullable TaxonomyTemplateInfoContainer templateInfo,
			@Nullable IdentifiableView taxonomyElement
	) throws ServerAccessException;

	/**
	 * Creates an instance document collection in the data passport.
	 *
	 * @param parentOID             the oid of the instance document collection which will be the parent of the instance document
	 * @param parentNameData        the name data of the parent of the instance document (instance document collection or folder)
	 * @param workspaceType         workspace in which the taxonomy should be located
	 * @param sourceOID             the oid of the parent of the source templates
	 */
	@Create
	@MethodKey(2063)
	IdentifiableView createAndInitializeGroupReportCollection(
			@NotNull NameData parentNameData,
			long parentOID,
			SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType taskType,
			TaxonomyWorkspaceType workspaceType,
			long sourceOID,
			@NotNull ValueOrDetailInformationContainer customizableActions
	) throws ServerAccessException;

	/**
	 * Creates a taxonomy folder on the server. This folder does not need any additional task users
	 *
	 * @param name           the name of the element to be created (only the title is set)
	 * @param parentOID      the oid of the parent, on which a taxonomy folder will get stored
	 * @param workspaceType  workspace in which the taxonomy should be located
	 * @return an Identifiable view created for the new folder's tree node
	 */
	@Create
	@MethodKey(1732)
	IdentifiableView createTaxonomyFolder(
			@NotNull NameData name,
			long parentOID,
			TaxonomyWorkspaceType workspaceType,
			TaxonomyFolderType folderType) throws ServerAccessException;

	/**
	 * Creates a new instance document data source.
	 * Parent must be an instance document data source folder in the data passport.
	 *
	 * @param parentOID      the oid of the parent, on which the data source will get stored
	 * @param workspaceType  workspace in which the data source should be located
	 * @param name           containing the information about the name of the data source
	 */
	@Create
	@MethodKey(1773)
	void createInstanceDocumentDataSource(
			long parentOID,
			TaxonomyWorkspaceType workspaceType,
			@NotNull Name name) throws ServerAccessException;

	/**
	 * Creates a new instance document assignment table.
	 * Parent must be an instance document assignment table folder in the data passport.
	 *
	 * @param parentOID      the oid of the parent, on which the assignment table will get stored
	 * @param workspaceType  workspace in which the assignment table should be located
	 * @param name           containing the information about the name of the assignment table
	 */
	@Create
	@MethodKey(1775)
	void createInstanceDocumentAssignmentTable(
			long parentOID,
			TaxonomyWorkspaceType workspaceType,
			@NotNull Name name) throws ServerAccessException;

	/**
	 * Returns the state report for the instance-document-(collection).
	 *
	 * @param includeDetails should contain detailed information or not
	 * @param workspaceType  workspace which should be checked
	 * @return simple table with the records
	 */
	@Read
	@MethodKey(2130)
	SimpleTableReport readStateReport(long parentOID, boolean includeDetails, TaxonomyWorkspaceType workspaceType) throws ServerAccessException;

	/**
	 * Checks if any {@link DPDataSection} (or descendants) in the tree under parentOID
	 * (including parentOID; reporting unit carrying the "detail process state" container) has state {@link WorkflowState#APPROVED}.
	 * @return true if any reporting unit under {@code parentOID} is in the approved state
	 */
	@ExecuteReading
	@MethodKey(842)
	boolean executeReadingCheckIfAnyReportUnitIsApproved(long parentOID) throws ServerAccessException;

	/**
	 * Checks if any {@link DPDataSection} (or descendants) in the tree under parentOID
	 * (including parentOID; reporting unit carrying the "detail process state" container) has state {@link WorkflowState#SENDED}.
	 * @return true if any reporting unit under {@code parentOID} is in the sent state
	 */
	@ExecuteReading
	@MethodKey(843)
	boolean executeReadingCheckIfAnyReportUnitIsSend(long parentOID) throws ServerAccessException;

	/**
	 * Reads the oid of the reporting unit folder
	 * @param parentOID oid of the reporting unit (!) in which the search begins.
	 * @return the oid of the reporting unit folder if a folder was found until the root (including parentOID), -1
	 * otherwise
	 */
	@Read
	@MethodKey(844)
	long readReportUnitFolderOID(long parentOID) throws ServerAccessException;

	/**
	 * Reads the assignment table container
	 * @param parentOID oid of the accounting area
	 * @return the assignment table container
	 */
	@Read
	@MethodKey(845)
	AssignmentTableContainer readAssignmentTableContainer(long parentOID) throws ServerAccessException;

	/**
	 * Updates the assignment table container
	 * @param parentOID oid of the accounting area
	 * @param assignmentTableContainer the assignment table container to be updated
	 */
	@Update
	@MethodKey(1870)
	void updateByAssignmentTableContainer(long parentOID, @NotNull AssignmentTableContainer assignmentTableContainer) throws ServerAccessException;


	/**
	 * Returns a map with the mapping UUID(partner dimension element) -&gt; corporate group identifier, containing all
	 * partner dimension elements in the form of their UUIDs as keys and their corporate group identifiers as values.
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @return a map with the described mapping
	 */
	@Read
	@MethodKey(846)
	Map<UUID, String> readUUIDToIdentifierMap(long parentOID) throws ServerAccessException;


	/**
	 * Reads the instance document data sources.
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @return instance document data source list
	 */
	@Read
	@MethodKey(847)
	List<IdentifiableView> readInstanceDocumentDataSources(long parentOID) throws ServerAccessException;

	/**
	 * Reads the instance document assignment tables.
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @return instance document assignment table list
	 */
	@Read
	@MethodKey(848)
	List<IdentifiableView> readInstanceDocumentAssignmentTables(long parentOID) throws ServerAccessException;

	/**
	 * Returns a map with the mapping id(currency dimension element) -&gt; name, containing all
	 * currency dimension elements in the form of their ids as keys and their name as values.
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @return a map with the described mapping
	 */
	@Read
	@MethodKey(849)
	Map<Long, String> readCurrencyNameMap(long parentOID) throws ServerAccessException;

	/**
	 * Reads the name of the instance document.
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @return the name of the instance document
	 */
	@Read
	@MethodKey(850)
	String readInstanceDocumentName(long parentOID) throws ServerAccessException;

	/**
	 * Returns the revision string of the current taxonomy version as given in the Taxonomy LISA artifact
	 * @param parentOID of the {@link de.lucaneteurope.eu.dpsection.SUMMA.TaxonomyConfigurationDPSection}
	 * @return the revision string
	 */
	@Read
	@MethodKey(851)
	String readRevisionString(long parentOID) throws ServerAccessException;

	/**
	 * Returns the UUID of the Data Passport Element of type "Partner"
	 *
	 * @return the UUID of the Data Passport Element of type "Partner" or <code>null</code> if such an Element cannot be
	 *         found
	 */
	@Read
	@MethodKey(852)
	UUID readPartnerDimensionElementUUID(long parentOID) throws ServerAccessException;

	/**
	 * Returns the necessary information for the specified accounting areas
	 *
	 * @param parentOID           the parent of the instance document
	 * @param instanceDocumentIds the ids (such as IK numbers or company registration numbers)
	 * @return a map with the requested information
	 */
	@Read
	@MethodKey(6197)
	Map<String, Object> readMultipleInstanceDocumentInformation(long parentOID, List<String> instanceDocumentIds) throws ServerAccessException;

	/**
	 * Returns all instance document nodes in the sub tree of the instance document collection. Note that you need to
	 * set {@literal NodeID.INSTANCE_DOCUMENT} and {@literal NodeID.GLOB_PC_INSTANCE_DOCUMENT} explicitly as values for
	 * they keys {@link com.calnolio.planning.shared.planning.PlanningKeys#KEY_SUBTREE_FILTER_FROM_USER_DATA} and
	 * {@link com.calnolio.planning.shared.planning.PlanningKeys#KEY_SUBTREE_FILTER_TO_USER_DATA} in the transaction
	 * data, otherwise you get an empty result.
	 *
	 * @param parentOID oid of the instance document collection
	 * @return list of the instance document nodes
	 */
	@Read
	@MethodKey(853)
	List<IdentifiableView> readInstanceDocuments(
			long parentOID
	);

    /**
     * Unlike readInstanceDocuments just above, this and the following reads declare
     * ServerAccessException, so callers must handle it.
     */
    @Read
    @MethodKey(854)
    String readInstanceDocumentCollectionName(long parentOID) throws ServerAccessException;

    /**
     * The state comes back as a String, not as the InstanceDocumentState enum that
     * readInstanceDocumentState returns. It is therefore not type-checked against that enum's
     * constants.
     */
    @Read
    @MethodKey(855)
    String readInstanceDocumentCollectionState(long parentOID) throws ServerAccessException;

	/**
	 * Returns an ITaxonomy object for exporting the taxonomy (as JSON string)
	 * found in the workspace of parent - either folder or the actual IC
	 */
	@ExecuteReading
	@MethodKey(857)
	String executeReadingExportTaxonomy(long parentOID) throws ServerAccessException;

	/**
	 * Reads the search strings in the given taxonomy and replaces them in
	 * the directly placed taxonomy in the workspace of the instance document
	 * @param parentOID the instance document tree node contains the taxonomy to fill
	 * @param searchString the string that is to be replaced
	 * @param replacementString the string that replaces it
	 */
	@ExecuteWriting
	@MethodKey(858)
	void executeWritingReplaceTaxonomy(long parentOID, @NotNull String searchString, @Nullable String replacementString) throws ServerAccessException;

    /**
     * A single boolean for everything under parentOID. It does not report which instance document,
     * if any, is not open.
     */
    @Read
    @MethodKey(1801)
    boolean readAreAllInstanceDocumentsOpen(long parentOID) throws ServerAccessException;

    /**
     * Two counts come back as one serializable tuple, so one call yields both. The type does not
     * say which position holds which count, so callers must follow the implementation's order. The
     * elements are boxed Integers.
     */
    @Read
    @MethodKey(1945)
    CollectionUtil.SerializableTuple<Integer,Integer> readRuleDifferencesCountTuple(long parentOID) throws ServerAccessException;

    /**
     * Write counterpart of readInstanceDocumentState (single document) and
     * readInstanceDocumentStates (oid to state map). The state must not be null.
     */
    @Update
    @MethodKey(1804)
    void updateInstanceDocumentState(long parentOID, @NotNull SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState state) throws ServerAccessException;

    /**
     * The byte array is not annotated, so the signature does not exclude null. By name, the
     * download side is createSendFileDownloadKey.
     */
    @ExecuteWriting
    @MethodKey(1805)
    void executeWritingUploadSendProtocol(long parentOID, byte[] sendProtocol) throws ServerAccessException;

    /**
     * The same raw-bytes contract as the send protocol upload. By name, the download side is
     * createXBRLDownloadKey.
     */
    @ExecuteWriting
    @MethodKey(1806)
    void executeWritingUploadXBRLData(long parentOID, byte[] xbrlData) throws ServerAccessException;

    /**
     * Returned as a String. Its format and algorithm are not fixed by this signature.
     */
    @Read
    @MethodKey(1873)
    String readCheckSum(long parentOID) throws ServerAccessException;

	/**
	 * Classed as a create because it produces a new key. The caller gets only this key string, not
	 * the file bytes.
	 */
	@Create
	@MethodKey(1904)
	String createSendFileDownloadKey(long parentOID) throws ServerAccessException;

	/**
	 * Same pattern as createSendFileDownloadKey: only a key string is returned, not the XBRL
	 * content.
	 */
	@Create
	@MethodKey(1905)
	String createXBRLDownloadKey(long parentOID) throws ServerAccessException;

	/**
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @return a compressed, serialized {@link ITaxonomy}
	 */
	@Read
	@MethodKey(1912)
	byte[] readTaxonomyObjectByteArray(long parentOID) throws ServerAccessException;

	/**
	 * Returns a map with the mapping identifier (of fields) -&gt; UUID, containing all
	 * wanted fields in the form of their identifier as keys and their UUID as values.
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @return a map with the described mapping
	 */
	@Read
	@MethodKey(859)
	Map<String, UUID> readFieldIdentifierToUUIDMap(long parentOID) throws ServerAccessException;

	/**
	 * Returns a map with the mapping prefix.number (of fields) -&gt; UUID, containing all
	 * wanted fields in the form of their prefix.number as keys and their UUID as values.
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @return a map with the described mapping
	 */
	@Read
	@MethodKey(860)
	Map<String, UUID> readFieldPrefixNumberToUUIDMapWithoutDuplicated(long parentOID) throws ServerAccessException;

	/**
	 * Returns a map with the all fields from one language-&gt; identifier
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @param language the language that should be searched for
	 * @return a map with the described mapping
	 */
	@Read
	@MethodKey(861)
	Map<String, String> readLanguageStringToFieldIdentifierMapWithoutDuplicated(long parentOID, String language) throws ServerAccessException;

	/**
	 * Returns a map with the mapping table Identifier (without $CCS-&gt; UUID, containing all
	 * wanted columns in the form of the identifier as keys and their UUID as values.
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @return a map with the described mapping
	 */
	@Read
	@MethodKey(3480)
	Map<String, UUID> readTableColumnIdentifierToUUIDMap(long parentOID, String tableIdentifier) throws ServerAccessException;

	/**
	 * Returns a map with the all columns from one language in a table-&gt; identifier
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @param tableIdentifier the table identifier that should be searched for
	 * @param language the language that should be searched for
	 * @return a map with the described mapping of the identifier(with $CCS) and the user label
	 */
	@Read
	@MethodKey(3481)
	Map<String, String> readLanguageStringToTableColumnIdentifierMapWithoutDuplicated(long parentOID, String tableIdentifier, String language) throws ServerAccessException;

	/**
	 * Returns a map with the dimension identifier-&gt; UUID, containing all
	 * wanted dimension elements in the form of their Identifier as keys and their UUID as values.
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @return a map with the described mapping
	 */
	@Read
	@MethodKey(863)
	Map<String, UUID> readDimensionIdentifierToUUIDMap(long parentOID, String tableIdentifier) throws ServerAccessException;

	/**
	 * Returns a map with the mapping prefix.number(of dimension elements) -&gt; uuid, containing all
	 * wanted dimension elements in the form of their prefix.number as keys and their UUID as values.
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @return a map with the described mapping
	 */
	@Read
	@MethodKey(864)
	Map<String, UUID> readDimensionElementElementPrefixNumberToUUIDMapWithoutDuplicated(long parentOID, String dimensionIdentifier) throws ServerAccessException;

	/**
	 * Returns a map with the all dimensions from a language-&gt; identifier
	 *
	 * @param parentOID the instance document collection from which this method should be called
	 * @param language the language that should be searched for
	 * @return a map with the described mapping
	 */
	@Read
	@MethodKey(865)
	Map<String, String> readLanguageStringToDimensionIdentifierMapWithoutDuplicated(long parentOID, String dimensionIdentifier, String language) throws ServerAccessException;

    /**
     * Reads the identifiable views of the accounting areas
     *
     * @param parentOID the oid of the parent of the accounting areas
     * @return a map with the names of the accounting areas as the keys and the identifiable views of the accounting areas as values
     */
    @Read
    @MethodKey(866)
    Map<String, IdentifiableView> readReportUnitNameToIdentifiableViewMapWithoutDuplicated(long parentOID) throws ServerAccessException;

    /**
     * Reads the identifiable views of the accounting areas
     *
     * @param parentOID the oid of the parent of the accounting areas
     * @return a map with the prefix.numbers of the accounting areas as the keys and the identifiable views of the accounting areas as values
     */
    @Read
    @MethodKey(867)
    Map<String, IdentifiableView> readReportUnitPrefixNumberToIdentifiableViewMapWithoutDuplicated(long parentOID) throws ServerAccessException;

    /**
     * Reads the available data sources in the workspace
     * @param parentOID of the workspace
     * @return a mapping data source-&gt;assignment table
     */
    @Read
    @MethodKey(2654)
    LinkedHashMap<IdentifiableView, IdentifiableView> readAvailableDataSourcesToAssignmentTables(long parentOID) throws ServerAccessException;

	/**
	 * Reads the available data sources in the workspace
	 * @param parentOID of the workspace
	 * @return the number of available data sources
	 */
	@Read
	@MethodKey(2655)
	int readAvailableDataSourcesNumber(long parentOID) throws ServerAccessException;

	/**
	 * Reads the statistics of an instance document of collection
	 * @param parentOID of the instance document or collection
	 * @return a list of statistics table reports
	 */
	@Read
	@MethodKey(869)
	List<SimpleTableReport> readStatistics(long parentOID) throws ServerAccessException;

	/**
	 * @return a class that holds {@link com.calnolio.taxonomies.shared.base.IElement}s with their parents
	 */
	@Read
	@MethodKey(870)
	TaxonomyCache readTaxonomyCache(long parentOID) throws ServerAccessException;

	/**
	 * Reads the {@link de.lucaneteurope.eu.dpsection.SUMMA.InstanceDocumentStatePickerParams.InstanceDocumentState}
	 * of all {@link de.lucaneteurope.eu.dpsection.SUMMA.TaxonomyConfigurationDPSection}-s under the given parent
	 * @return a map of oid-&gt;state
	 */
	@Read
	@MethodKey(871)
	Map<Long, SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState> readInstanceDocumentStates(long parentOID) throws ServerAccessException;

	/**
	 * Single-document form of readInstanceDocumentStates, which returns oid to state for every
	 * document under a parent.
	 */
	@Read
	@MethodKey(6069)
    SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState readInstanceDocumentState(long parentOID) throws ServerAccessException;

	/**
	 * The parameter is named oid rather than parentOID, unlike almost every other method in this
	 * interface.
	 */
	@Read
	@MethodKey(872)
	IdentifiableView readTaxonomyElement(long oid) throws ServerAccessException;

	/**
	 * Reads the information if the instance-document has selected as partner
	 * or maybe has in neighbour data passports such an element.
	 * The reading thread must have access to the rights for reading element nodes
	 *
	 * @param manProcessRevisionOid of the instance document
	 * @return a map of partner dimension element uuid-&gt;boolean
	 */
	@Read
	@MethodKey(873)
	Map<UUID, Boolean> readPartnerIsOpenOrCanBeOpenedMap(long manProcessRevisionOid) throws ServerAccessException;

	/**
	 * Reads the root taxonomy object of the given IC.
	 * The given workspace includes the needed subfolders.
	 * @param parentOID of the workspace
	 * @return the taxonomy tree
	 */
	@Read
	@MethodKey(1872)
	Taxonomy readTaxonomyRoot(long parentOID) throws ServerAccessException;


	/**
	 *
	 * @param instanceDocumentOid of the instance document
	 * @return the information if the IC data adjustment is completed
	 */
	@Read
	@MethodKey(4228)
	boolean readIsICDataAdjustmentCompleted(final long instanceDocumentOid) throws ServerAccessException;

	/**
	 *
	 * @param instanceDocumentOid of the instance document
	 * @return the maximum end day of the gets created vintages
	 */
	@Read
	@MethodKey(4887)
	@NotNull
	Date readICAdjustmentEndDay(final long instanceDocumentOid) throws ServerAccessException;

	/**
	 * Reads the assignment table directly linked to the given data source node, if existing
	 * @param instanceDocDataSourceOid OID of data source node to read the assignment table for
	 * @return {@link IdentifiableView} representing the found assignment table, {@code null} if not found
	 */
	@Read
	@MethodKey(874)
	@Nullable
	IdentifiableView readAssignmentTableForDataSource(long instanceDocDataSourceOid) throws ServerAccessException;

	/**
	 * Defines the different types of taxonomy folders which are needed
	 * by the reporting.
	 */
	enum TaxonomyFolderType {
		/** for instance-documents */
		INSTANCE_DOCUMENT_FOLDER(NodeIDs.INSTANCE_DOCUMENT_FOLDER),
		/** lists the data sources as taxonomies */
		DATA_SOURCE_FOLDER(NodeIDs.INSTANCE_DOCUMENT_DATA_SOURCE_FOLDER),
		/** lists the assignment tables as taxonomies */
		ASSIGNMENT_TABLE_FOLDER(NodeIDs.INSTANCE_DOCUMENT_ASSIGNMENT_TABLE_FOLDER);

		/**
		 * Each constant's NodeID is fixed by its declaration and never changes.
		 */
		private final NodeID nodeID;
		/**
		 * The constructor cannot fill this map. In an enum, the constants are built before static
		 * fields are initialized, so the map would still be null there. It is filled in the static
		 * block below instead.
		 */
		private static Map<NodeID, TaxonomyFolderType> typeByNodeID = new HashMap<NodeID, TaxonomyFolderType>();
		static {
			// values() returns the constants in declaration order. If two constants ever shared a
			// NodeID, the later one would silently replace the earlier one in the map.
			for (TaxonomyFolderType type : values()) {
				typeByNodeID.put(type.nodeID, type);
			}
		}
		/**
		 * The constructor only stores the id. It must not touch typeByNodeID, for the
		 * initialization-order reason given at the map.
		 */
		TaxonomyFolderType(NodeID nodeID) {
			this.nodeID = nodeID;
		}
		/**
		 * Returns the matching taxonomy folder type for the given node id.
		 * The node id <b>must</b> be part of the enumeration list.
		 * If not, an assert is thrown.
		 * @param id of the requested taxonomy folder type
		 * @return a {@link TaxonomyFolderType} matching the given node id
		 */
		@NotNull
		public static TaxonomyFolderType fromNodeID(NodeID id) {
			// The assert runs only when assertions are enabled with -ea. Otherwise an unknown or
			// null id falls through to get(), which returns null despite the @NotNull on this
			// method.
			assert typeByNodeID.containsKey(id) : "snh: No TaxonomyFolderType for nodeID";
			return typeByNodeID.get(id);
		}
	}
	/**
	 * Implicitly public static final. The text matches the name part of
	 * readPartnerDimensionElementUUID, but nothing here links the two.
	 */
	String PARTNER_DIMENSION_ELEMENT_UUID = "PartnerDimensionElementUUID";
}
