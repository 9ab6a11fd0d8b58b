/*
 * Server-side service that creates, reads and changes a tree of taxonomy collections, folders,
 * instance documents, data sources and assignment tables. Each public method takes object IDs and
 * looks the objects up through the current IdentifiableManager. It hands the real work to the
 * domain objects and returns views, maps or reports to the client. Creation attaches each new node
 * to its parent before naming or initializing it, and collection setup runs in a fixed order:
 * create, optional version update, then root-folder and template initialization. Several lookup
 * maps come from a per-collection taxonomy cache, and the maps whose names end in
 * WithoutDuplicated leave out every key that occurs more than once.
 */
package com.calnolio.lib.grouprep1_servlet.misc;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.AbstractTaxonomyElement;
import com.calnolio.lib.grouprep1_imdb.AbstractTaxonomyFolder;
import com.calnolio.lib.grouprep1_imdb.AccountingAreaInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.EBalanceCollection;
import com.calnolio.lib.grouprep1_imdb.GroupReportCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTable;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTableFolder;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentDataSource;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentDataSourceFolder;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentUtil;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskUsersContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyTemplateInfoContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ValueOrDetailInformationContainer;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.sarah.database.model.tree.FolderNode;
import com.calnolio.sarah.database.model.tree.LinkNode;
import com.calnolio.sarah.server.session.CalnoLioDatabaseUserSession;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.api.AccountingArea;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Servlet that implements the services interface, InstanceDocumentCollectionServlet.
 * 
 */
public class InstanceDocumentCollectionServletImpl extends AbstractIMDBServlet implements InstanceDocumentCollectionServlet{
	
	/**
	 * Looks up an object ID. When the ID belongs to a LinkNode, it returns the node's owner
	 * instead, so readers accept either a link or the object itself. The cast to the result type
	 * is unchecked, so a wrong object type only fails at the caller's cast or first use. A missing
	 * ID throws the runtime exception of getIdentifiableThrowRuntimeException, not
	 * ServerAccessException.
	 */
	static <TResult extends Object> TResult resolveIdentifiable(long objectID){
		Identifiable identifiable = IdentifiableManager.current().getIdentifiableThrowRuntimeException(objectID);
		if (identifiable instanceof LinkNode){
			return (TResult)((LinkNode)identifiable).getOwner();
		}else{
			return (TResult)identifiable;
		}
	}

	@Override
	public void createInstanceDocuments(long taxonomyFolderOID, @NotNull List<InstanceDocumentContainer> instanceDocumentContainers, TaxonomyWorkspaceType taxonomyWorkspaceType) throws ServerAccessException {
		// Creates one instance document per container, in list order, all under the same target.
		// forEach cannot throw the checked ServerAccessException, so each one is wrapped in
		// IllegalArgumentException. The first failure stops the loop, and documents already
		// created are not removed here.
		instanceDocumentContainers.forEach(container -> {
			try {
				// The OID passed as taxonomyFolderOID is looked up as an InstanceDocumentFolder
				// inside createInstanceDocument, so it must point to such a folder.
				createInstanceDocument(container.getReportElementName(), taxonomyFolderOID, container.getCurrencyContainer(), taxonomyWorkspaceType, container.getDataCollectionUsersContainer(), container.getApproveUsersContainer(), container.getSendUsersContainer());
			} catch (ServerAccessException e) {
				throw new IllegalArgumentException(e);
			}
		});
	}
	
	@Override
	public void createAccountingAreaInstanceDocumentOrInstanceDocumentFolder(@NotNull List<TreeDataNode> accountingAreaFolderNodes, long taxonomyFolderOID, TaxonomyWorkspaceType taxonomyWorkspaceType, @NotNull InstanceDocumentTaskUsersContainer dataCollectionUsersContainer, @NotNull InstanceDocumentTaskUsersContainer approveUsersContainer, @NotNull InstanceDocumentTaskUsersContainer sendUsersContainer) throws ServerAccessException {
		// Each selected tree node is expanded recursively by populateAccountingAreaNode, and the
		// same three user containers go to every document created. A ServerAccessException is
		// wrapped in IllegalArgumentException because the lambda cannot throw it, and processing
		// stops at the first failing node.
		accountingAreaFolderNodes.forEach(node -> {
			try {
				populateAccountingAreaNode(taxonomyFolderOID, taxonomyWorkspaceType, node,
						dataCollectionUsersContainer, approveUsersContainer, sendUsersContainer);
			} catch (ServerAccessException e) {
				throw new IllegalArgumentException(e);
			}
		});
	}
	
	@Override
	public void createAndInitElement(@NotNull NameData name, long taxonomyFolderOID, SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType taskType, @NotNull TaxonomyWorkspaceType taxonomyWorkspaceType, String ericVersion, @Nullable TaxonomyTemplateInfoContainer taxonomyTemplateInfoContainer, @Nullable IdentifiableView taxonomyTemplateView) throws ServerAccessException
	{
		IdentifiableView instanceDocumentCollectionView;
		// Only group reporting yields a GroupReportCollection; every other workspace type takes
		// the EBalanceCollection branch.
		if (taxonomyWorkspaceType.isGroupReporting())
			instanceDocumentCollectionView=createGroupReportCollection(name, taxonomyFolderOID, taskType, taxonomyWorkspaceType);
		else 
			instanceDocumentCollectionView=createEBalanceCollection(name, taxonomyFolderOID, taskType, taxonomyWorkspaceType);
		
		// The version string is stored only for e-balance workspaces. The step runs after creation
		// because updateEricVersion looks the collection up again by the OID returned from the
		// create step.
		if (taxonomyWorkspaceType.isEBalance())
			updateEricVersion(instanceDocumentCollectionView.getObjectID(), ericVersion);
		
		// Template setup runs only when both the template info and the template view are non-null;
		// otherwise the collection gets plain root folders from initRootFolders. In the template
		// path, the root folders are built from the template before initCollectionByTemplate runs.
		if (taxonomyTemplateInfoContainer != null && taxonomyTemplateView != null ) {
			initRootFoldersFromTemplate(instanceDocumentCollectionView.getObjectID(), taxonomyTemplateView.getObjectID());
			// Bundles the transfer settings taken from the template info: the value-or-detail
			// choice and the settings for transferring template assignment tables and data
			// sources.
			ValueOrDetailInformationContainer valueOrDetailInformationContainer=new ValueOrDetailInformationContainer(taxonomyTemplateInfoContainer.getValueOrDetailInformationEnum(), taxonomyTemplateInfoContainer.getTransferTemplateAssignmentTables(), taxonomyTemplateInfoContainer.getTransferTemplateDataSources());
			initCollectionByTemplate(instanceDocumentCollectionView.getObjectID(), taxonomyTemplateView.getObjectID(), valueOrDetailInformationContainer);
		} else {
			initRootFolders(instanceDocumentCollectionView.getObjectID(), taxonomyWorkspaceType);
		}
	}
	
	@Override
	public IdentifiableView createAndInitializeGroupReportCollection(@NotNull NameData name, long taxonomyFolderOID, SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType taskType, TaxonomyWorkspaceType taxonomyWorkspaceType, long templateOID, @NotNull ValueOrDetailInformationContainer valueOrDetailInformationContainer) throws ServerAccessException
	{
		// Unlike createAndInitElement, this always creates a group report collection. It builds
		// standard root folders from the workspace type, not from the template, and then applies
		// the template content. The returned view carries the new collection's OID.
		IdentifiableView instanceDocumentCollectionView=createGroupReportCollection(name, taxonomyFolderOID, taskType, taxonomyWorkspaceType);
		initRootFolders(instanceDocumentCollectionView.getObjectID(), taxonomyWorkspaceType);
		initCollectionByTemplate(instanceDocumentCollectionView.getObjectID(), templateOID, valueOrDetailInformationContainer);
		return instanceDocumentCollectionView;
	}
	
	@Override
	public IdentifiableView createTaxonomyFolder(@NotNull NameData name, long taxonomyStructureFolderOID, TaxonomyWorkspaceType taxonomyWorkspaceType, @NotNull InstanceDocumentCollectionServlet.TaxonomyFolderType taxonomyFolderType) throws ServerAccessException {
		try {
			// The parent may be any AbstractTaxonomyFolder; another object type fails with
			// ClassCastException, and an unknown OID becomes ServerAccessException in the catch
			// below.
			AbstractTaxonomyFolder taxonomyStructureFolder = (AbstractTaxonomyFolder)IdentifiableManager.current().getIdentifiable(taxonomyStructureFolderOID);
			AbstractTaxonomyFolder newTaxonomyFolder;
			// The requested type picks the folder class, and each constructor receives the
			// workspace type.
			if (taxonomyFolderType == InstanceDocumentCollectionServlet.TaxonomyFolderType.INSTANCE_DOCUMENT_FOLDER){
				newTaxonomyFolder = new InstanceDocumentFolder(taxonomyWorkspaceType);
			} else if (taxonomyFolderType == InstanceDocumentCollectionServlet.TaxonomyFolderType.DATA_SOURCE_FOLDER){
				newTaxonomyFolder = new InstanceDocumentDataSourceFolder(taxonomyWorkspaceType);
			} else if (taxonomyFolderType == InstanceDocumentCollectionServlet.TaxonomyFolderType.ASSIGNMENT_TABLE_FOLDER){
				newTaxonomyFolder = new InstanceDocumentAssignmentTableFolder(taxonomyWorkspaceType);
			} else {
				// Any other folder type is rejected before anything is attached to the parent.
				throw new ServerAccessException(Text.valueOf("snh: Illegal folder type."));
			}
			// The new folder is attached first and named afterwards. The view is built from its
			// object ID only after both steps.
			taxonomyStructureFolder.addChild(newTaxonomyFolder);
			
			newTaxonomyFolder.setName(name);
			
			return new IdentifiableView(newTaxonomyFolder.getObjectID());
		} catch (IdentifiableNotFoundException ex) {
			throw new ServerAccessException(ex);
		}
	}
	
	@Override
	public void createInstanceDocumentDataSource(long instanceDocumentDataSourceFolderOID, TaxonomyWorkspaceType taxonomyWorkspaceType, @NotNull Name name) throws ServerAccessException {
		try {
			// The parent OID must resolve to an InstanceDocumentDataSourceFolder. Here the name is
			// set before the data source is attached. Nothing is returned, so the caller needs a
			// separate read to find the new object.
			InstanceDocumentDataSourceFolder instanceDocumentDataSourceFolder = (InstanceDocumentDataSourceFolder)IdentifiableManager.current().getIdentifiable(instanceDocumentDataSourceFolderOID);
			
			InstanceDocumentDataSource instanceDocumentDataSource = new InstanceDocumentDataSource(taxonomyWorkspaceType);
			instanceDocumentDataSource.setName(name);
			instanceDocumentDataSourceFolder.addChild(instanceDocumentDataSource);
		} catch (IdentifiableNotFoundException ex) {
			throw new ServerAccessException(ex);
		}
	}
	
	@Override
	public void createInstanceDocumentAssignmentTable(long instanceDocumentAssignmentTableFolderOID, TaxonomyWorkspaceType taxonomyWorkspaceType, @NotNull Name name) throws ServerAccessException {
		try {
			// The parent OID must resolve to an InstanceDocumentAssignmentTableFolder. The new
			// table is named before it is attached, and no view of it is returned.
			InstanceDocumentAssignmentTableFolder instanceDocumentAssignmentTableFolder = (InstanceDocumentAssignmentTableFolder)IdentifiableManager.current().getIdentifiable(instanceDocumentAssignmentTableFolderOID);
			
			InstanceDocumentAssignmentTable instanceDocumentAssignmentTable = new InstanceDocumentAssignmentTable(taxonomyWorkspaceType);
			instanceDocumentAssignmentTable.setName(name);
			
			instanceDocumentAssignmentTableFolder.addChild(instanceDocumentAssignmentTable);
		} catch (IdentifiableNotFoundException ex) {
			throw new ServerAccessException(ex);
		}
	}
	
	@Override
	public SimpleTableReport readStateReport(long parentFolderOID, boolean includeAssignmentTables, TaxonomyWorkspaceType taxonomyWorkspaceType) {
		((CalnoLioDatabaseUserSession)getSession()).notifySessionData();
		Identifiable parentFolder=IdentifiableManager.current().getIdentifiableThrowRuntimeException(parentFolderOID);
		// The parent may be any AbstractTaxonomyElement, and the flag decides whether assignment
		// tables appear in the report. An unknown OID throws a runtime exception here rather than
		// ServerAccessException.
		return InstanceDocumentUtil.createStateReport((AbstractTaxonomyElement)parentFolder, includeAssignmentTables, taxonomyWorkspaceType);
	}
	
	@Override
	public boolean executeReadingCheckIfAnyReportUnitIsApproved(long instanceDocumentCollectionOID) {
		// Through resolveIdentifiable the client may pass either the collection or a link to it;
		// the check itself is done by the collection.
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)resolveIdentifiable(instanceDocumentCollectionOID); 
		return instanceDocumentCollection.checkIfAnyReportUnitIsApproved(); 
	}
	
	@Override
	public boolean executeReadingCheckIfAnyReportUnitIsSend(long instanceDocumentCollectionOID) {
		// Resolves links the same way as the approval check; the collection answers whether any
		// report unit has been sent.
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)resolveIdentifiable(instanceDocumentCollectionOID); 
		return instanceDocumentCollection.checkIfAnyReportUnitIsSend(); 
	}
	
	@Override
	public long readReportUnitFolderOID(long instanceDocumentCollectionOID) {
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)resolveIdentifiable(instanceDocumentCollectionOID); 
		// Returns only the OID of the report-unit root folder, so the client must browse that
		// folder in a separate call.
		return instanceDocumentCollection.getReportUnitRootFolder().getObjectID(); 
	}
	
	@Override
	public AssignmentTableContainer readAssignmentTableContainer(long assignmentTableOID) {
		final InstanceDocumentAssignmentTable instanceDocumentAssignmentTable = (InstanceDocumentAssignmentTable)resolveIdentifiable(assignmentTableOID);
		// Builds a transfer container from the stored table; updateByAssignmentTableContainer is
		// the matching write path.
		return instanceDocumentAssignmentTable.createAssignmentTableContainer();
	}
	
	@Override
	public void updateByAssignmentTableContainer(long assignmentTableOID, @NotNull AssignmentTableContainer assignmentTableContainer) throws ServerAccessException {
		try {
			// Unlike the read path, this uses getIdentifiable directly. A link OID is not resolved
			// to its owner, and a missing OID becomes ServerAccessException.
			InstanceDocumentAssignmentTable instanceDocumentAssignmentTable = (InstanceDocumentAssignmentTable)IdentifiableManager.current().getIdentifiable(assignmentTableOID);
			instanceDocumentAssignmentTable.updateByAssignmentTableContainer(assignmentTableContainer);
		} catch (IdentifiableNotFoundException ex) {
			throw new ServerAccessException(ex);
		}
	}
	
	@Override
	public Map<UUID, String> readUUIDToIdentifierMap(long instanceDocumentCollectionOID) {
		final Map<UUID, String> result = new HashMap<UUID, String>();
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)resolveIdentifiable(instanceDocumentCollectionOID);
		// Walks the full taxonomy tree, not the taxonomy cache that the other lookup maps in this
		// class read.
		final Taxonomy taxonomy = instanceDocumentCollection.getOrLoadTaxonomy();
		final ConceptRootElement conceptRootElement = taxonomy.getChildByClassType(ConceptRootElement.class);
		final DimensionRootElement dimensionRootElement = taxonomy.getChildByClassType(DimensionRootElement.class);
		// Visits every node of the concept tree first and then every node of the dimension tree as
		// one sequence. Keys are element UUIDs, so if a UUID occurred twice, the later node's
		// identifier would replace the earlier one in the HashMap.
		final IteratorUtil.MultipleIterator<AbstractDOMNode> conceptAndDimensionElementsIterator = new IteratorUtil.MultipleIterator<AbstractDOMNode>(conceptRootElement.getTreeIterator(), dimensionRootElement.getTreeIterator());
		while (conceptAndDimensionElementsIterator.hasNext()) {
			AbstractDOMNode element = conceptAndDimensionElementsIterator.next();
			// Null nodes are skipped. For example, a concept with prefix "pre:" and identifier
			// "Sales" maps to "pre:Sales", while a table column "Amount" maps to "Amount" alone.
			if (element != null && element instanceof TableColumnElement){
				// table columns are mapped without identifier prefix
				result.put(element.getElementID(), element.getIdentifier());
			}else if (element != null){
				result.put(element.getElementID(), element.getIdentifierPrefix() + element.getIdentifier());
			}
		}
		return result;
	}
	
	/**
	 * reads available instance document data sources for the instance document collection
	 */
	@Override
	public List<IdentifiableView> readInstanceDocumentDataSources(long instanceDocumentCollectionOID){
		List<IdentifiableView> result = new ArrayList<IdentifiableView>();
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)resolveIdentifiable(instanceDocumentCollectionOID);
		// Data sources are listed in the collection's iterator order, one view each; a collection
		// without data sources gives an empty list.
		Iterator<InstanceDocumentDataSource> dataSourceIterator = instanceDocumentCollection.getDataSourceIterator();
		while(dataSourceIterator.hasNext()){
			result.add(dataSourceIterator.next().createIdentifiableView());
		}
		return result;
	}

	/**
	 * reads available instance document assignment tables for the instance document collection
	 */
	@Override
	public List<IdentifiableView> readInstanceDocumentAssignmentTables(long instanceDocumentCollectionOID){
		List<IdentifiableView> result = new ArrayList<IdentifiableView>();
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)resolveIdentifiable(instanceDocumentCollectionOID);
		// Assignment tables are listed in the collection's iterator order, one view each; an empty
		// collection gives an empty list.
		Iterator<InstanceDocumentAssignmentTable> assignmentTableIterator = instanceDocumentCollection.getAssignmentTableIterator();
		while(assignmentTableIterator.hasNext()){
			result.add(assignmentTableIterator.next().createIdentifiableView());
		}
		return result;
	}
	
	/**
	 * returns a Map with all instance documents of the collection with their OID as key and the name of the currency of the instance document as value 
	 */
	@Override
	public Map<Long, String> readCurrencyNameMap(long instanceDocumentCollectionOID){
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)resolveIdentifiable(instanceDocumentCollectionOID);
		Map<Long, String> result = new HashMap<Long, String>();
		// Keys are document OIDs, so each document gives exactly one entry. The value is the plain
		// string of the currency name in the document's selected currency container.
		Iterator<AbstractInstanceDocument> instanceDocuments = instanceDocumentCollection.getInstanceDocumentIterator();
		while(instanceDocuments.hasNext()){
			AbstractInstanceDocument instanceDocument = instanceDocuments.next();
			result.put(instanceDocument.getObjectID(), instanceDocument.getSelectedCurrencyContainer().getCurrencyName().stringValue());
		}
		return result;
	}
	
	/**
	 * returns the name of the instance document with the given OID
	 */
	@Override
	public String readInstanceDocumentName(long instanceDocumentOID){
		final AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)resolveIdentifiable(instanceDocumentOID);
		// Formats the name through DisplayDataFormatContextManager, the same call the report-unit
		// name maps use. Names returned here therefore match those maps' keys.
		return DisplayDataFormatContextManager.toDisplayString(instanceDocument.getNameData());
	}
	
	/**
	 * returns the revision string of the instance document
	 */
	@Override
	public String readRevisionString(long instanceDocumentOID){
		final AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)resolveIdentifiable(instanceDocumentOID);
		return instanceDocument.getRevisionString();
	}
	
	/**
	 * returns the partner dimension element UUID of the instance document
	 */
	@Override
	public UUID readPartnerDimensionElementUUID(long instanceDocumentOID){
		final AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)resolveIdentifiable(instanceDocumentOID);
		return instanceDocument.getPartnerDimensionElementUUID();
	}

	/**
	 * returns multiple information values for the instance document; pass a list of information keys to this method and get a map of corresponding current values; unknown keys are ignored
	 */
	@Override
	public Map<String, Object> readMultipleInstanceDocumentInformation(long instanceDocumentOID, List<String> requestedInfoIdentifiers){
		Map<String, Object> result = new HashMap<String, Object>();
		
		final AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)resolveIdentifiable(instanceDocumentOID);
		// Each requested key is checked against the two known keys, and unknown keys add nothing.
		// A repeated key writes the same value again. Values are a UUID for the partner key and a
		// Boolean for the adjustment flag. For example, requesting "isICDataAdjustmentCompleted"
		// and "foo" yields a one-entry map.
		requestedInfoIdentifiers.forEach(requestedKey -> {
			switch (requestedKey){
				case "PartnerDimensionElementUUID":
					result.put(requestedKey, instanceDocument.getPartnerDimensionElementUUID());
					break;
				case "isICDataAdjustmentCompleted":
					result.put(requestedKey, instanceDocument.isICDataAdjustmentCompleted());
					break;
			}
		});
		return result;
	}
	
	/**
	 * returns the name of the instanceDocumentCollection with the given OID
	 */
	@Override
	public String readInstanceDocumentCollectionName(long instanceDocumentCollectionOID){
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)resolveIdentifiable(instanceDocumentCollectionOID);
		// Uses the same display formatting as readInstanceDocumentName, so collection and document
		// names are rendered alike.
		return DisplayDataFormatContextManager.toDisplayString(instanceDocumentCollection.getNameData());
	}
	
	/**
	 * returns the state of the instance document collection
	 */
	@Override
	public String readInstanceDocumentCollectionState(long instanceDocumentCollectionOID){
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)resolveIdentifiable(instanceDocumentCollectionOID);
		// Returns the toString form of the collection state, so clients receive text rather than
		// the state object.
		return instanceDocumentCollection.getDocumentCollectionState().toString();
	}
	
	@Override
	public String executeReadingExportTaxonomy(long instanceDocumentCollectionOID) throws ServerAccessException {
		// A missing OID throws the runtime exception from getIdentifiableThrowRuntimeException;
		// only the IOException of the export is converted into ServerAccessException.
		final InstanceDocumentCollection instanceDocumentCollection = IdentifiableManager.current().<InstanceDocumentCollection> getIdentifiableThrowRuntimeException(instanceDocumentCollectionOID);
		try{
			return instanceDocumentCollection.exportTaxonomy();
		}catch(IOException ex){
			throw new ServerAccessException(ex);
		}
	}
	
	@Override
	public void executeWritingReplaceTaxonomy(long instanceDocumentCollectionOID, @NotNull String base64EncodedTaxonomyContent, @Nullable String newFileName) throws ServerAccessException {
		// The content string and optional file name go to the collection unchanged. As with the
		// export, only IOException is turned into ServerAccessException, while a missing OID
		// throws at lookup.
		final InstanceDocumentCollection instanceDocumentCollection = IdentifiableManager.current().<InstanceDocumentCollection> getIdentifiableThrowRuntimeException(instanceDocumentCollectionOID);
		try{
			// The upload key of the taxonomy file is passed on, and newFileName may be null.
			instanceDocumentCollection.replaceTaxonomy(base64EncodedTaxonomyContent, newFileName);
		}catch(IOException ex){
			throw new ServerAccessException(ex);
		}
	}
	
	@Override
	public boolean readAreAllInstanceDocumentsOpen(long instanceDocumentCollectionOID) throws ServerAccessException{
		try {
			// A missing collection becomes ServerAccessException; the check of open documents is
			// left to the collection.
			InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)IdentifiableManager.current().getIdentifiable(instanceDocumentCollectionOID);
			return instanceDocumentCollection.areAllInstanceDocumentsOpen();
		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}
	
	@Override
	public CollectionUtil.SerializableTuple<Integer, Integer> readRuleDifferencesCountTuple(long instanceDocumentOID) throws ServerAccessException{
		try {
			AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)IdentifiableManager.current().getIdentifiable(instanceDocumentOID);
			
			// The tuple order is fixed: the rule violation count comes first, then the
			// reconciliation difference count. Clients read the two by position.
			CollectionUtil.SerializableTuple<Integer, Integer> ruleDiffsTuple = new CollectionUtil.SerializableTuple<Integer, Integer>(Integer.valueOf(instanceDocument.getRuleViolationCount()),Integer.valueOf(instanceDocument.getReconciliationDifferenceCount()));
			
			return ruleDiffsTuple;
		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}
	
	@Override
	public void updateInstanceDocumentState(long instanceDocumentOID, @NotNull SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState instanceDocumentState) throws ServerAccessException{
		try {
			AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)IdentifiableManager.current().getIdentifiable(instanceDocumentOID);
			// The new state is applied as given; this method adds no checks of its own before
			// calling the setter.
			instanceDocument.setInstanceDocumentState(instanceDocumentState);
		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	@Override
	public void executeWritingUploadSendProtocol(long instanceDocumentOID, byte[] fileContentStream) throws ServerAccessException {
		try {
			AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)IdentifiableManager.current().getIdentifiable(instanceDocumentOID);
			// The raw bytes go to the document unchanged; a missing document becomes
			// ServerAccessException.
			instanceDocument.uploadSendProtocol(fileContentStream);
		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}

	@Override
	public void executeWritingUploadXBRLData(long instanceDocumentOID, byte[] fileContentStream) throws ServerAccessException
	{
		try {
			AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)IdentifiableManager.current().getIdentifiable(instanceDocumentOID);
			// The raw XBRL bytes go to the document unchanged; a missing document becomes
			// ServerAccessException.
			instanceDocument.uploadXBRLData(fileContentStream);
		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}
	
	@Override
	public String readCheckSum(long instanceDocumentCollectionOID) throws ServerAccessException
	{
		try
		{
			InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection) IdentifiableManager.current()
					.getIdentifiable(instanceDocumentCollectionOID);
			// Returns the checksum held by the collection; this method only does the lookup and
			// converts a missing OID into ServerAccessException.
			return instanceDocumentCollection.getCheckSum();
			
		} catch (IdentifiableNotFoundException e)
		{
			throw new ServerAccessException(e);
		}
	}

	/**
	 * creates the send folder file download key
	 */
	@Override
	public String createSendFileDownloadKey(long instanceDocumentOID) throws ServerAccessException{
		try {
			AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)IdentifiableManager.current().getIdentifiable(instanceDocumentOID);
			// The key is produced by the document; this method only resolves the OID and converts
			// a missing one into ServerAccessException.
			return instanceDocument.createSendFileDownloadKey();
		} catch (IdentifiableNotFoundException e) {
			throw new ServerAccessException(e);
		}
	}
	
	/**
	 * creates the XBRL folder file download key
	 */
	@Override
	public String createXBRLDownloadKey(long instanceDocumentOID) throws ServerAccessException
	{
		try
		{
			AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)IdentifiableManager.current().getIdentifiable(instanceDocumentOID);
			// Same lookup pattern as the send download key, but the key is for the XBRL folder
			// file.
			return instanceDocument.createXBRLDownloadKey();
		} catch (IdentifiableNotFoundException e)
		{
			throw new ServerAccessException(e);
		}
	}
	
	@Override
	public byte[] readTaxonomyObjectByteArray(long instanceDocumentCollectionOID) throws ServerAccessException
	{
		try
		{
			InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection) IdentifiableManager.current()
					.getIdentifiable(instanceDocumentCollectionOID);
			// Returns the taxonomy as a byte array; readTaxonomyRoot returns it as a Taxonomy
			// object instead.
			return instanceDocumentCollection.getTaxonomyObjectByteArray();
		} catch (IdentifiableNotFoundException e)
		{
			throw new ServerAccessException(e);
		}
	}
	
	@Override
	public Map<String, UUID> readFieldIdentifierToUUIDMap(long instanceDocumentCollectionOID) {
		final Map<String, UUID> fieldIdentifierToUUIDMap = new HashMap<>();
		// Only concepts whose field type is a field and that belong to a field group are included.
		// Identifiers are the keys, so if two such concepts share an identifier, the later one in
		// the cache list wins, unlike in the WithoutDuplicated variants.
		final List<ConceptElement> conceptCache = loadConceptElements(instanceDocumentCollectionOID);
		for (ConceptElement conceptElement : conceptCache) {
			if (!conceptElement.getFieldType().isField())
				continue;
			if (conceptElement.getFieldGroup() == null)
				continue;
			fieldIdentifierToUUIDMap.put(conceptElement.getIdentifier(), conceptElement.getElementID());
		}
		return fieldIdentifierToUUIDMap;
	}

	@Override
	public Map<String, UUID> readTableColumnIdentifierToUUIDMap(long instanceDocumentCollectionOID, String tableIdentifier) {
		final Map<String, UUID> result = new HashMap<String, UUID>();
		// An unknown table identifier gives null from the cache and therefore an empty map.
		final TableElement tableElement = findTableElement(instanceDocumentCollectionOID, tableIdentifier);
		if (tableElement != null) {
			final Iterator<TableColumnElement> columnIter = tableElement.getColumnIterator();
			while (columnIter.hasNext()) {
				final TableColumnElement column = columnIter.next();
				if (column.isCalculated()) {
					continue; // skip calculated columns
				}
				result.put(column.getIdentifier(), column.getElementID());
			}
		}
		return result;
	}
	
	@Override
	public Map<String, UUID> readFieldPrefixNumberToUUIDMapWithoutDuplicated(long instanceDocumentCollectionOID) {
		final Map<String, UUID> fieldPrefixNumberToUUIDMap = new HashMap<>();
		// Holds every prefix seen so far, so a prefix found a second time can be removed from the
		// map.
		Set<String> doubledKeys = new HashSet<>();
	    final List<ConceptElement> conceptCache = loadConceptElements(instanceDocumentCollectionOID);
		for (ConceptElement conceptElement : conceptCache) {
			if (!conceptElement.getFieldType().isField()) {
				continue;
			}
			if (conceptElement.getFieldGroup() == null) {
				continue;
			}
			// Concepts whose identifier gives no account number prefix are left out.
			final String prefixNumber = InstanceDocumentEditorUtil.parseAccountNumberPrefix(conceptElement.getIdentifier());
			if (prefixNumber == null) {
				continue;
			}
			// Put first, then remove if already seen. For prefixes "100", "200", "100" in that
			// order, the first "100" and "200" are stored, and the second "100" overwrites and is
			// then removed, leaving only "200". A third "100" would be put and removed again, so a
			// prefix that appears two or more times is always absent.
			fieldPrefixNumberToUUIDMap.put(prefixNumber, conceptElement.getElementID());
			//handle doubled keys
			if (doubledKeys.contains(prefixNumber))
				fieldPrefixNumberToUUIDMap.remove(prefixNumber);
			doubledKeys.add(prefixNumber);
		}
		
		return fieldPrefixNumberToUUIDMap;
	}
	
	@Override
	public Map<String, String> readLanguageStringToFieldIdentifierMapWithoutDuplicated(long instanceDocumentCollectionOID, String languageString) {
		final Map<String, String> elementNameToIdentifierMap = new HashMap<>();
		Set<String> elementNames = new HashSet<>();
		final List<ConceptElement> conceptCache = loadConceptElements(instanceDocumentCollectionOID);
		for (ConceptElement conceptElement : conceptCache) {
			if (!conceptElement.getFieldType().isField()) {
				continue;
			}
			if (conceptElement.getFieldGroup() == null) {
				continue;
			}
			String identifier = conceptElement.getIdentifier();
			// The key is the element's "label" name in the requested language. Labels shared by
			// two or more fields are dropped by the check below, so the map only holds labels that
			// identify exactly one field.
			String languageText = conceptElement.getElementName(languageString, "label");
			elementNameToIdentifierMap.put(languageText, identifier);
			//handle doubled keys
			if (elementNames.contains(languageText))
				elementNameToIdentifierMap.remove(languageText);
			elementNames.add(languageText);
		}
		return elementNameToIdentifierMap;
	}
	
	@Override
	public Map<String, String> readLanguageStringToTableColumnIdentifierMapWithoutDuplicated(long instanceDocumentCollectionOID, String tableIdentifier, String languageString) {
		final TableElement tableElement = findTableElement(instanceDocumentCollectionOID, tableIdentifier);
		final Map<String, String> result = new HashMap<String, String>();
		if (tableElement != null) {
			Set<String> handledColumnNames = new HashSet<>();
			final Iterator<TableColumnElement> columnIter = tableElement.getColumnIterator();
			while (columnIter.hasNext()) {
				final TableColumnElement column = columnIter.next();
				if (column.isCalculated()) {
					continue; // skip calculated columns
				}
				String identifier = column.getIdentifier();
				// Calculated columns were skipped above, so only input columns compete for labels;
				// a label shared by two or more of them is removed.
				String languageText = column.getElementName(languageString, "label");
				result.put(languageText, identifier);
				//handle doubled keys
				if (handledColumnNames.contains(languageText))
					result.remove(languageText);
				handledColumnNames.add(languageText);
			}
		}
		return result;
	}

	@Override
	public Map<String, UUID> readDimensionIdentifierToUUIDMap(long instanceDocumentCollectionOID, String dimensionIdentifier) {
		final Map<String, UUID> result = new HashMap<String, UUID>();
		// The dimension is found in the cached dimension root. The identifier is expected to name
		// an existing dimension, because the result is used without a null check.
		final DimensionRootElement dimensionRootElement = loadDimensionRootElement(instanceDocumentCollectionOID);
		final DimensionElement dimensionElement = dimensionRootElement.findDimensionElement(dimensionIdentifier);
		// Only the elements the dimension lists as available are mapped. A repeated identifier
		// keeps the later element's UUID.
		final List<DimensionElementElement> elementList = dimensionElement.createAvailableDimensionElementElementList();
		for (DimensionElementElement element : elementList) {
			result.put(element.getIdentifier(), element.getElementID());
		}
		return result;
	}
	
	@Override
	public Map<String, UUID> readDimensionElementElementPrefixNumberToUUIDMapWithoutDuplicated(long instanceDocumentCollectionOID, String dimensionIdentifier) {
		final DimensionRootElement dimensionRootElement = loadDimensionRootElement(instanceDocumentCollectionOID);
		final DimensionElement dimensionElement = dimensionRootElement.findDimensionElement(dimensionIdentifier);
		final Map<String, UUID> dimensionElementElementPrefixNumberToUUIDMap = new HashMap<>();
		Set<String> doublePrefixNumbers = new HashSet<>();
		final List<DimensionElementElement> elementList = dimensionElement.createAvailableDimensionElementElementList();
		for (DimensionElementElement element : elementList) {
			// Uses parseNumberPrefix here, not the account-number parser used for concept fields.
			// Elements without a prefix are skipped, and repeated prefixes are removed as in the
			// field variant.
			final String prefixNumber = InstanceDocumentEditorUtil.parseNumberPrefix(element.getIdentifier());
			if (prefixNumber == null) {
				continue;
			}
			dimensionElementElementPrefixNumberToUUIDMap.put(prefixNumber, element.getElementID());
			//handle doubled keys
			if (doublePrefixNumbers.contains(prefixNumber))
				dimensionElementElementPrefixNumberToUUIDMap.remove(prefixNumber);
			doublePrefixNumbers.add(prefixNumber);
		}
		return dimensionElementElementPrefixNumberToUUIDMap;
	}
	
	@Override
	public Map<String, String> readLanguageStringToDimensionIdentifierMapWithoutDuplicated(long instanceDocumentCollectionOID, String dimensionIdentifier, String languageString) {
		final DimensionRootElement dimensionRootElement = loadDimensionRootElement(instanceDocumentCollectionOID);
		final DimensionElement dimensionElement = dimensionRootElement.findDimensionElement(dimensionIdentifier);
		final Set<String> handledNames = new HashSet<>();
		final Map<String, String> elementNameToIdentifierMap = new HashMap<>();
		final List<DimensionElementElement> elementList = dimensionElement.createAvailableDimensionElementElementList();
		for (DimensionElementElement element : elementList) {
			// Keys are the labels in the requested language; a label shared by several available
			// elements is removed from the result.
			String languageText = element.getElementName(languageString, "label");
			elementNameToIdentifierMap.put(languageText, element.getIdentifier());
			//handle doubled keys
			if (handledNames.contains(languageText))
				elementNameToIdentifierMap.remove(languageText);
			handledNames.add(languageText);
		}
		return elementNameToIdentifierMap;
	}
	
	@Override
	public Map<String, IdentifiableView> readReportUnitNameToIdentifiableViewMapWithoutDuplicated(long instanceDocumentCollectionOID) {
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection) resolveIdentifiable(instanceDocumentCollectionOID);
		final Map<String, IdentifiableView> reportUnitNameToIdentifiableViewMap = new HashMap<String, IdentifiableView>();
		Set<String> handledNames = new HashSet<>();
		// The documents are first collected into a set, so a document the iterator returns more
		// than once counts once and is not mistaken for a name clash that would remove it. Every
		// clashing name is removed entirely, so the set's iteration order does not change the
		// result.
		Iterator<AbstractInstanceDocument> instanceDocIter = IteratorUtil.buildSet(instanceDocumentCollection.getInstanceDocumentIterator()).iterator();
		while (instanceDocIter.hasNext()) {
			final AbstractInstanceDocument instanceDoc = instanceDocIter.next();
			// Formatted as in readInstanceDocumentName, so the keys match what that method returns
			// for the same document.
			String reportUnitName = DisplayDataFormatContextManager.toDisplayString(instanceDoc.getNameData());
			reportUnitNameToIdentifiableViewMap.put(reportUnitName, instanceDoc.createIdentifiableView());
			//handle doubled keys
			if (handledNames.contains(reportUnitName))
				reportUnitNameToIdentifiableViewMap.remove(reportUnitName);
			handledNames.add(reportUnitName);
		}
		return reportUnitNameToIdentifiableViewMap;
	}
	
	@Override
	public Map<String, IdentifiableView> readReportUnitPrefixNumberToIdentifiableViewMapWithoutDuplicated(long instanceDocumentCollectionOID) {
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection) resolveIdentifiable(instanceDocumentCollectionOID);
		final Map<String, IdentifiableView> reportUnitPrefixNumberToIdentifiableViewMap = new HashMap<String, IdentifiableView>();
		Set<String> doublePrefixNumbers = new HashSet<>();
		Iterator<AbstractInstanceDocument> instanceDocIter = IteratorUtil.buildSet(instanceDocumentCollection.getInstanceDocumentIterator()).iterator();
	    while (instanceDocIter.hasNext()) {
			final AbstractInstanceDocument instanceDoc = instanceDocIter.next();
			final String reportUnitName = DisplayDataFormatContextManager.toDisplayString(instanceDoc.getNameData());
			// The prefix number is parsed from the displayed name. Documents whose name gives no
			// prefix are skipped, and prefixes shared by several documents are dropped as in the
			// other WithoutDuplicated maps.
			final String prefixNumber = InstanceDocumentEditorUtil.parseNumberPrefix(reportUnitName);
			if (prefixNumber == null) {
				continue; // skip report units without prefix number
			}
			reportUnitPrefixNumberToIdentifiableViewMap.put(prefixNumber, instanceDoc.createIdentifiableView());
			//handle doubled keys
			if (doublePrefixNumbers.contains(prefixNumber))
				reportUnitPrefixNumberToIdentifiableViewMap.remove(prefixNumber);
			doublePrefixNumbers.add(prefixNumber);
		}
		return reportUnitPrefixNumberToIdentifiableViewMap;
	}
	
	@Override
	public LinkedHashMap<IdentifiableView, IdentifiableView> readAvailableDataSourcesToAssignmentTables(long instanceDocumentOID) {
		
		//get current instance document and its collection
		final AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)resolveIdentifiable(instanceDocumentOID);
		// Data sources belong to the parent collection, so the document's collection is found
		// first and its sources are then filtered for this document.
		final InstanceDocumentCollection collection = InstanceDocumentUtil.getParentCollection(instanceDocument);
		
		//iterate data sources from parent collection
		LinkedHashMap<IdentifiableView, IdentifiableView> result = new LinkedHashMap<IdentifiableView, IdentifiableView>();
		Iterator<InstanceDocumentDataSource> dataSourceIterator = collection.getDataSourceIterator();
		while(dataSourceIterator.hasNext()){
			InstanceDocumentDataSource dataSource = dataSourceIterator.next();
			//filter available
			if (dataSource.isAvailableFor(instanceDocument)){
				// Every available data source is expected to have an assignment table. The assert
				// checks this only when assertions are enabled; otherwise a missing table fails on
				// the next line with NullPointerException.
				assert dataSource.getAssignmentTable() != null;
				result.put(dataSource.createIdentifiableView(), dataSource.getAssignmentTable().createIdentifiableView());
			}
		}
		return result;
	}
	
	/**
	 * returns the number of available data sources for the given instance document
	 */
	@Override
	public int readAvailableDataSourcesNumber(long instanceDocumentOID) {
		
		//get current instance document and its collection
		final AbstractInstanceDocument instanceDocument = (AbstractInstanceDocument)resolveIdentifiable(instanceDocumentOID);
		final InstanceDocumentCollection collection = InstanceDocumentUtil.getParentCollection(instanceDocument);
		
		// The count is computed by the collection for this document, not by sizing the map from
		// readAvailableDataSourcesToAssignmentTables.
		return collection.getAvailableDataSourcesNumber(instanceDocument);
	}
	
	@Override
	public List<SimpleTableReport> readStatistics(long instanceDocumentCollectionOID){
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection) resolveIdentifiable(instanceDocumentCollectionOID);
		// The statistics reports are built entirely by the collection; this method only resolves
		// the OID, including link nodes.
		return instanceDocumentCollection.getStatistics();
	}
	
	@Override
	public TaxonomyCache readTaxonomyCache(long instanceDocumentCollectionOID) {
		final InstanceDocumentCollection collection = (InstanceDocumentCollection) resolveIdentifiable(instanceDocumentCollectionOID);
		// Returns the cache from getOrLoadTaxonomyCache, the same cache the private lookup helpers
		// below read.
		return collection.getOrLoadTaxonomyCache();
	}
	
	@Override
	public List<IdentifiableView> readInstanceDocuments(long instanceDocumentCollectionOID){
		
		// Views are returned in the collection's iterator order; an unknown OID throws from
		// resolveIdentifiable.
		Iterator<AbstractInstanceDocument> instanceDocumentsIterator = ((InstanceDocumentCollection) resolveIdentifiable(instanceDocumentCollectionOID)).getInstanceDocumentIterator();
		
		List<IdentifiableView> result = new ArrayList<IdentifiableView>();
		
		while(instanceDocumentsIterator.hasNext()){
			result.add(instanceDocumentsIterator.next().createIdentifiableView());
		}
		
		return result;
	}
	
	@Override
	public Map<Long, SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState> readInstanceDocumentStates(long collectionOID){
		final InstanceDocumentCollection collection = (InstanceDocumentCollection) resolveIdentifiable(collectionOID);
		Map<Long, SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState> result = new HashMap<Long, SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState>();
		Iterator<AbstractInstanceDocument> instanceDocumentIterator = collection.getInstanceDocumentIterator();
		while(instanceDocumentIterator.hasNext()){
			AbstractInstanceDocument instanceDocument = instanceDocumentIterator.next();
			// Keyed by document OID, so each document gives one entry with its current state.
			result.put(instanceDocument.getObjectID(), instanceDocument.getInstanceDocumentState());
		}
		return result;
	}
	
	@Override
	public SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState readInstanceDocumentState(long instanceDocumentOID) {
		// Looked up directly, so a link OID is not resolved to its owner, and a missing OID throws
		// a runtime exception.
		final AbstractInstanceDocument instanceDocument = IdentifiableManager.current().<AbstractInstanceDocument> getIdentifiableThrowRuntimeException(instanceDocumentOID);
		return instanceDocument.getInstanceDocumentState();
	}
	
	@Override
	public IdentifiableView readTaxonomyElement(long elementOID) {
		// An OID of 0 means no element and returns null without a lookup, and an unknown OID also
		// returns null instead of throwing. The object itself is viewed, so a link node is not
		// resolved to its owner.
		if (elementOID == 0) {
			return null;
		}
		try {
			return IdentifiableManager.current().getIdentifiable(elementOID).createIdentifiableView();
		} catch (IdentifiableNotFoundException e) {
			return null;
		}
	}
	
	@Override
	public Map<UUID, Boolean> readPartnerIsOpenOrCanBeOpenedMap(long collectionOID) {
		final InstanceDocumentCollection collection = (InstanceDocumentCollection) resolveIdentifiable(collectionOID);
		Map<UUID, Boolean> result = new HashMap<UUID, Boolean>();
		Iterator<AbstractInstanceDocument> instanceDocumentIterator = collection.getInstanceDocumentIterator();
		while(instanceDocumentIterator.hasNext()){
			AbstractInstanceDocument instanceDocument = instanceDocumentIterator.next();
			// Keys are partner dimension element UUIDs. If two documents share a partner UUID, the
			// later one in iteration order decides that entry.
			result.put(instanceDocument.getPartnerDimensionElementUUID(), this.isPartnerOpenOrCanBeOpened(collection, instanceDocument));
		}
		return result;
	}

	@Override
	public Taxonomy readTaxonomyRoot(long instanceDocumentCollectionOID) throws ServerAccessException {
		try {
			// Takes the collection's taxonomy through getOrLoadTaxonomy; an unknown OID becomes
			// ServerAccessException.
			InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)IdentifiableManager.current().getIdentifiable(instanceDocumentCollectionOID);
			return instanceDocumentCollection.getOrLoadTaxonomy();
		} catch (IdentifiableNotFoundException ex) {
			throw new ServerAccessException(ex);
		}
	}

	@Override
	public boolean readIsICDataAdjustmentCompleted(long instanceDocumentCollectionOID) throws RuntimeException {
		// The flag is read from the collection; a missing OID throws the runtime exception of
		// getIdentifiableThrowRuntimeException.
		final InstanceDocumentCollection instanceDocument = IdentifiableManager.current().<InstanceDocumentCollection> getIdentifiableThrowRuntimeException(instanceDocumentCollectionOID);
		return instanceDocument.isICDataAdjustmentCompleted();
	}
	
	@Override
	@NotNull
	public Date readICAdjustmentEndDay(long instanceDocumentCollectionOID) throws ServerAccessException {
		// The end day comes from the collection; a missing OID throws at lookup as a runtime
		// exception, not as the declared ServerAccessException.
		final InstanceDocumentCollection instanceDocument = IdentifiableManager.current().<InstanceDocumentCollection> getIdentifiableThrowRuntimeException(instanceDocumentCollectionOID);
		return instanceDocument.getICAdjustmentEndDay();
	}
	
	@Override
	public IdentifiableView readAssignmentTableForDataSource(long instanceDataSourceOID){
		final InstanceDocumentDataSource dataSource = (InstanceDocumentDataSource)resolveIdentifiable(instanceDataSourceOID);
		InstanceDocumentAssignmentTable assignmentTable = dataSource.getAssignmentTable();
		// Returns null when the data source has no assignment table, so callers must handle a null
		// view.
		return assignmentTable != null ? assignmentTable.createIdentifiableView() : null;
	}
	
	private boolean isPartnerOpenOrCanBeOpened(InstanceDocumentCollection collection, AbstractInstanceDocument instanceDocument) {
		// OPEN always gives true and SEND always false, while COLLECTED and APPROVED ask the
		// document whether it can be opened within this collection. Any other state throws
		// IllegalArgumentException, so a new state value needs a case here. A null state makes the
		// switch throw NullPointerException.
		switch(instanceDocument.getInstanceDocumentState()){	
			case OPEN:         return true; 
			case COLLECTED:    return instanceDocument.instanceDocumentCanBeOpened(collection);
			case APPROVED:     return instanceDocument.instanceDocumentCanBeOpened(collection);
			case SEND:         return false;
			default: throw new IllegalArgumentException("snh - unknown instance document state!");
		}
	}
	
	private DimensionRootElement loadDimensionRootElement(long instanceDocumentCollectionOID) {
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)resolveIdentifiable(instanceDocumentCollectionOID);
		// The dimension root comes from the taxonomy cache, not from the full taxonomy that
		// readUUIDToIdentifierMap walks.
		final TaxonomyCache cache = instanceDocumentCollection.getOrLoadTaxonomyCache();
		return cache.getDimensionRootElement();
	}
	
	private List<ConceptElement> loadConceptElements(long instanceDocumentCollectionOID) {
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)resolveIdentifiable(instanceDocumentCollectionOID);
		final TaxonomyCache cache = instanceDocumentCollection.getOrLoadTaxonomyCache();
		// Returns the cache's concept element list, which the field map methods above iterate
		// without changing it.
		return cache.getConceptElementCache();
	}
	
	@Nullable
	private TableElement findTableElement(long instanceDocumentCollectionOID, String tableIdentifier) {
		final InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)resolveIdentifiable(instanceDocumentCollectionOID);
		final TaxonomyCache taxonomyCache = instanceDocumentCollection.getOrLoadTaxonomyCache();
		// A table identifier missing from the cache map returns null, and the callers answer that
		// with an empty map.
		final Map<String, TableElement> identifierToTableElementCache = taxonomyCache.getIdentifierToTableElementCache();
		return identifierToTableElementCache.get(tableIdentifier); 
	}
	
	private void populateAccountingAreaNode(long instanceDocumentCollectionOID, TaxonomyWorkspaceType taxonomyWorkspaceType, @NotNull TreeDataNode accountingAreaChildNode, @NotNull InstanceDocumentTaskUsersContainer dataCollectionUsersContainer, @NotNull InstanceDocumentTaskUsersContainer approveUsersContainer, @NotNull InstanceDocumentTaskUsersContainer sendUsersContainer) throws ServerAccessException{
		// Dispatches on the delegate class name of the tree node. Accounting areas become instance
		// documents, accounting area folders become instance document folders that are then filled
		// recursively, and any other node type is ignored. For example, a selected folder A
		// holding area X and folder B with area Y produces folder A with a document for X and a
		// subfolder B with a document for Y.
		if (Util.equals(accountingAreaChildNode.getDelegateClass(), "com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.PersistentAccountingArea")){
			//create Instance Document for every accounting area below the selected folder/node
			createAccountingAreaInstanceDocument(accountingAreaChildNode.getObjectID(), instanceDocumentCollectionOID, taxonomyWorkspaceType, dataCollectionUsersContainer, approveUsersContainer, sendUsersContainer);
		}else if (Util.equals(accountingAreaChildNode.getDelegateClass(), "com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.PersistentAccountingAreaFolder")){
			//create Instance Document Folder and recursively search for accounting areas
			IdentifiableView instanceDocumentFolderView = this.createTaxonomyFolder(accountingAreaChildNode.getNameData(), instanceDocumentCollectionOID, taxonomyWorkspaceType, InstanceDocumentCollectionServlet.TaxonomyFolderType.INSTANCE_DOCUMENT_FOLDER);
			// Children are processed with the OID of the folder just created as their target,
			// which reproduces the folder hierarchy. At the top level the target is the OID the
			// caller passed in.
			Iterator<TreeDataNode> accountingAreaChildNodeIterator = accountingAreaChildNode.getChildren().iterator();
			while (accountingAreaChildNodeIterator.hasNext()) {
				TreeDataNode currAATreeDataNode = accountingAreaChildNodeIterator.next();
				populateAccountingAreaNode(instanceDocumentFolderView.getObjectID(),
						                   taxonomyWorkspaceType,
						                   currAATreeDataNode,
						                   dataCollectionUsersContainer,
						                   approveUsersContainer,
						                   sendUsersContainer);
			}
		}
	}
	
	private void createAccountingAreaInstanceDocument(long accountingAreaOID, long instanceDocumentFolderOID, TaxonomyWorkspaceType taxonomyWorkspaceType, @NotNull InstanceDocumentTaskUsersContainer dataCollectionUsersContainer, @NotNull InstanceDocumentTaskUsersContainer approveUsersContainer, @NotNull InstanceDocumentTaskUsersContainer sendUsersContainer) throws ServerAccessException {
		try {
			// The accounting area OID must resolve to an AccountingArea and the target to an
			// InstanceDocumentFolder; an unknown OID becomes ServerAccessException. An accounting
			// area at the top of the selection therefore needs the caller's OID to be an
			// InstanceDocumentFolder.
			AccountingArea accountingArea = (AccountingArea)IdentifiableManager.current().getIdentifiable(accountingAreaOID);
			
			InstanceDocumentFolder instanceDocumentFolder = (InstanceDocumentFolder)IdentifiableManager.current().getIdentifiable(instanceDocumentFolderOID);
			
			AbstractInstanceDocument instanceDocument = new AccountingAreaInstanceDocument(accountingArea, taxonomyWorkspaceType);
			
			
			// The document is attached to the folder before its users are set, so updateUsers runs
			// on a document already in the tree.
			instanceDocumentFolder.addChild(instanceDocument);
			
			instanceDocument.updateUsers(dataCollectionUsersContainer, approveUsersContainer, sendUsersContainer);
			
		} catch (IdentifiableNotFoundException ex) {
			throw new ServerAccessException(ex);
		}
	}
	
	private void createInstanceDocument(String name, long instanceDocumentCollectionOID, @NotNull InstanceDocumentCollectionCurrencyContainer currencyContainer, TaxonomyWorkspaceType taxonomyWorkspaceType, @NotNull InstanceDocumentTaskUsersContainer dataCollectionUsersContainer, @NotNull InstanceDocumentTaskUsersContainer approveUsersContainer, @NotNull InstanceDocumentTaskUsersContainer sendUsersContainer) throws ServerAccessException {
		try {
			// The target OID must resolve to an InstanceDocumentFolder; any other object type
			// fails with ClassCastException.
			InstanceDocumentFolder instanceDocumentFolder = (InstanceDocumentFolder)IdentifiableManager.current().getIdentifiable(instanceDocumentCollectionOID);
			
			AbstractInstanceDocument instanceDocument = new InstanceDocument(currencyContainer, taxonomyWorkspaceType);
			// Name.safeValueOf turns the plain report element name into a Name before the document
			// is attached and given its users.
			instanceDocument.setName(Name.safeValueOf(name));
			instanceDocumentFolder.addChild(instanceDocument);
			
			instanceDocument.updateUsers(dataCollectionUsersContainer, approveUsersContainer, sendUsersContainer);
		} catch (IdentifiableNotFoundException ex) {
			throw new ServerAccessException(ex);
		}
	}
	
	private void updateEricVersion(long instanceDocumentCollectionOID, String ericVersion) throws ServerAccessException {
		try {
			InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)IdentifiableManager.current().getIdentifiable(instanceDocumentCollectionOID);
			
			// Stores the version string on the collection as passed in by createAndInitElement.
			instanceDocumentCollection.setEricVersion(ericVersion);
			
		} catch (IdentifiableNotFoundException ex) {
			throw new ServerAccessException(ex);
		}
	}
	
	private IdentifiableView createGroupReportCollection(@NotNull NameData name, long taxonomyVersionFolderOID, SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType taskType, TaxonomyWorkspaceType taxonomyWorkspaceType) throws ServerAccessException {
		try {
			// The parent must be a FolderNode. The new collection is attached, then named and
			// given the task type, and its OID is returned as a view for the init steps.
			FolderNode taxonomyFolder = (FolderNode)IdentifiableManager.current().getIdentifiable(taxonomyVersionFolderOID);
			GroupReportCollection groupReportCollection = new GroupReportCollection(taxonomyWorkspaceType);
			
			taxonomyFolder.addChild(groupReportCollection);
			
			groupReportCollection.setName(name);
			
			groupReportCollection.setTaskType(taskType);
			
			return new IdentifiableView(groupReportCollection.getObjectID());
		} catch (IdentifiableNotFoundException ex){
			throw new ServerAccessException(ex);
		}
	}
	
	private IdentifiableView createEBalanceCollection(@NotNull NameData name, long taxonomyVersionFolderOID, SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType taskType, TaxonomyWorkspaceType taxonomyWorkspaceType) throws ServerAccessException {
		try {
			// Same sequence as createGroupReportCollection, but an EBalanceCollection is attached
			// to the FolderNode.
			FolderNode taxonomyFolder = (FolderNode)IdentifiableManager.current().getIdentifiable(taxonomyVersionFolderOID);
			EBalanceCollection eBalanceCollection = new EBalanceCollection(taxonomyWorkspaceType);
			
			taxonomyFolder.addChild(eBalanceCollection);
			
			eBalanceCollection.setName(name);
			
			eBalanceCollection.setTaskType(taskType);
			
			return new IdentifiableView(eBalanceCollection.getObjectID());
		} catch (IdentifiableNotFoundException ex){
			throw new ServerAccessException(ex);
		}
	}
	
	private void initRootFoldersFromTemplate(long instanceDocumentCollectionOID, long instanceDocumentCollectionTemplateOID) throws ServerAccessException{
		try {
			// Both OIDs must resolve to collections; the new collection builds its root folders
			// from the template collection.
			InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)IdentifiableManager.current().getIdentifiable(instanceDocumentCollectionOID);
			
			InstanceDocumentCollection instanceDocumentCollectionTemplate = (InstanceDocumentCollection)IdentifiableManager.current().getIdentifiable(instanceDocumentCollectionTemplateOID);
			
			instanceDocumentCollection.initRootFoldersByTemplate(instanceDocumentCollectionTemplate);
		} catch (IdentifiableNotFoundException ex) {
			throw new ServerAccessException(ex);
		}
	}
	
	private void initCollectionByTemplate(long instanceDocumentCollectionOID, long instanceDocumentCollectionTemplateOID, @NotNull ValueOrDetailInformationContainer valueOrDetailInformationContainer) throws ServerAccessException{
		try {
			// Both OIDs must resolve to collections; the template content is copied according to
			// the value-or-detail container.
			InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)IdentifiableManager.current().getIdentifiable(instanceDocumentCollectionOID);
			
			InstanceDocumentCollection instanceDocumentCollectionTemplate = (InstanceDocumentCollection)IdentifiableManager.current().getIdentifiable(instanceDocumentCollectionTemplateOID);
			
			instanceDocumentCollection.initByTemplate(instanceDocumentCollectionTemplate, valueOrDetailInformationContainer);
		} catch (IdentifiableNotFoundException ex) {
			throw new ServerAccessException(ex);
		}
	}
	
	private void initRootFolders(long instanceDocumentCollectionOID, TaxonomyWorkspaceType taxonomyWorkspaceType) throws ServerAccessException{
		try {
			// Builds the standard root folders for the given workspace type on the freshly created
			// collection.
			InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection)IdentifiableManager.current().getIdentifiable(instanceDocumentCollectionOID);
			
			instanceDocumentCollection.initRootFolders(taxonomyWorkspaceType);
			
		} catch (IdentifiableNotFoundException ex) {
			throw new ServerAccessException(ex);
		}
	}
}
