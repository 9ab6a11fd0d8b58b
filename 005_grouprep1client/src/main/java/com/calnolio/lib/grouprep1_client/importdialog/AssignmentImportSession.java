/*
 * Turns the rows produced by an import script into assignment entries and then uploads the data so
 * the server can delete and import facts. create normalizes the script engine's cube tables in
 * place. processValues then reads the four value tables (cube load, cube delete, table load, table
 * delete) and registers every source identifier as an entry in field, report-unit,
 * taxonomy-dimension and table containers of an AssignmentTableContainer. importFacts copies each
 * non-empty table and swaps every source identifier for its assigned target, which is either a
 * UUID mapped to an identifier read from the server or a report-unit long. Each copy is written as
 * a tab-separated UTF-16 file, the files are uploaded, and their ids go to one server call.
 * processValues has to run before applyFixedPartnerAssignments and the upload methods, because
 * only createContainers and collectTableAssignments set fieldContainer and reportUnitContainer.
 */
package com.calnolio.lib.grouprep1_client.importdialog;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.ReportUnitAssignment;
import com.calnolio.lib.grouprep1_shared.etl.ReportBookScriptEngineImpl;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.DefaultTempFile;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.TreeServlet;
import com.calnolio.sarah.shared.web.FileContextType;
import com.calnolio.sarah.shared.web.FileTransmissionContext;
import com.calnolio.sarah.shared.web.FileTransmissionType;
import com.calnolio.summa.shared.communication.servlet.plain.ReportBookWriteFactsPlainServlet;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.CategoryContainer;
import com.calnolio.summa.shared.container.assignmentTable.DOMAssignment;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;
import com.calnolio.summa.shared.container.assignmentTable.FieldAssignment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.EncodingUtil;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.engines.reportbook.ReportBookScriptEngine;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A session to import CSV data to the server.
 * An {@link AssignmentImportSession} has to be instantiated via the {@link #create(TaxonomyWorkspaceType, UIContext, ImportDialogCreator.ImportContextProvider, long, ReportBookScriptEngineImpl, AssignmentTableContainer)} method.
 */
class AssignmentImportSession {

	/**
	 * Prefix of the normalized dimension columns. The keys of taxonomyDimensionContainers are full
	 * column names that carry it, so dimension "Region" is stored under "Dim_Region".
	 */
	private static final String DIMENSION_PREFIX = "Dim_";

	private final ReportBookScriptEngineImpl scriptEngine;
	/**
	 * Holds every entry that the collect methods added or updated, in insertion order.
	 * countAssignments counts only the entries of a container that are also in this set, so
	 * entries in the table that this import did not touch are left out of the counts.
	 */
	private final Set<AssignmentEntry> assignmentEntries = new LinkedHashSet<>();
	/**
	 * Keyed by prefixed column name. createContainers and getDimensionContainer add to it, and
	 * removeEmptyDimensionContainers removes from it.
	 */
	private final Map<String, DimensionContainer> taxonomyDimensionContainers = new HashMap<>();
	/**
	 * Keyed by the string form of the TableID value. The upload methods use it to turn a row's
	 * TableID back into its container.
	 */
	private final Map<String, DimensionContainer> tableContainers = new HashMap<>();
	/**
	 * Cache, so each Data value is formatted for display only once per session.
	 */
	private final Map<Data, String> displayStrings = new HashMap<>();

	private ImportDialogCreator.ImportContextProvider importContextProvider;

	private AssignmentTableContainer assignmentTableContainer;
	private DimensionContainer fieldContainer;
	private DimensionContainer reportUnitContainer;
	private final UIContext uiContext;
	private final long treeId;
	private boolean dirty = false;
	private PartnerDimensionNode partnerDimension;
	private final TaxonomyWorkspaceType workspaceType;
	/**
	 * Filled only in group-reporting workspaces whose reconciliation root is active. It holds the
	 * supplier, receiver and pair fields of every reconciliation.
	 */
	private Set<ConceptElement> reconciliationFields = new HashSet<>();
	/**
	 * Loaded from the server on first use by getUuidToIdentifierMap. It is reset to null after a
	 * successful import, so the next import reads it again.
	 */
	private Map<UUID, String> uuidToIdentifierMap;

	/**
	 * Keeps its default of 0 when the server read in the constructor fails.
	 */
	private long treeOid;

	/**
	 * Builds the session, reads taxonomy data that only group reporting needs, and then normalizes
	 * the engine's CUBE_DELETE and CUBE_LOAD tables. The normalizing changes those shared tables
	 * in place.
	 */
	static AssignmentImportSession create(TaxonomyWorkspaceType taxonomyWorkspaceType, UIContext uiContext,
			ImportDialogCreator.ImportContextProvider importContextProvider, long treeId,
			ReportBookScriptEngineImpl scriptEngine, AssignmentTableContainer assignmentTableContainer) {
		AssignmentImportSession importSession = new AssignmentImportSession(taxonomyWorkspaceType, uiContext,
				importContextProvider, treeId, scriptEngine, assignmentTableContainer);
		
		if(taxonomyWorkspaceType.isGroupReporting()) {
			Taxonomy taxonomy = TaxonomyUserActionUtil.getTaxonomy(uiContext, treeId, taxonomyWorkspaceType, true);
			DimensionRootElement dimRoot = taxonomy.getChildByClassType(DimensionRootElement.class);
			importSession.partnerDimension = dimRoot.getPartnerDimension();
			
			ReconciliationRootElement reconciliationRootElement = taxonomy.getReconciliationRoot();
			assert reconciliationRootElement != null;
			
			// When the root is inactive, the reconciliation field set stays empty.
			if(reconciliationRootElement.isActive()) {
				Iterator<ReconciliationElement> nonPairReconciliationsIterator = reconciliationRootElement.getReconciliations();
				while(nonPairReconciliationsIterator.hasNext()) {
					ReconciliationElement reconciliationElement = nonPairReconciliationsIterator.next();
					importSession.reconciliationFields.addAll(reconciliationElement.getSupplierFields());
					importSession.reconciliationFields.addAll(reconciliationElement.getReceiverFields());
				}
				
				Iterator<PairRelationshipReconciliationElement> pairReconciliationsIterator = reconciliationRootElement.getPairReconciliations();
				while(pairReconciliationsIterator.hasNext()) {
					PairRelationshipReconciliationElement reconciliationElement = pairReconciliationsIterator.next();
					importSession.reconciliationFields.addAll(reconciliationElement.getPairFields());
				}
			}
		} else {
			importSession.partnerDimension = null;
		}
		
		// After these two calls, every later reader of the cube tables sees Dim_ columns where the
		// DimensionID_/DimensionElementID_ pairs were. The Dim_ columns are what createContainers
		// and the upload methods look for.
		importSession.normalizeDimensionColumns(scriptEngine.getValuesFor(
				ReportBookScriptEngine.ValueType.CUBE_DELETE));
		importSession.normalizeDimensionColumns(scriptEngine.getValuesFor(
				ReportBookScriptEngine.ValueType.CUBE_LOAD));
		return importSession;
	}

	/**
	 * The copy gets a cloned assignment table but shares the script engine, the context provider
	 * and the partner dimension with the source. Its dimension map is a new map that holds the
	 * same container objects as the source's map. fieldContainer, reportUnitContainer,
	 * tableContainers and assignmentEntries start empty or null until processValues runs on the
	 * copy.
	 */
	static AssignmentImportSession copy(AssignmentImportSession sourceImportSession) {
		AssignmentImportSession copy = new AssignmentImportSession(sourceImportSession.workspaceType, sourceImportSession.uiContext,
				sourceImportSession.importContextProvider, sourceImportSession.treeId, sourceImportSession.scriptEngine, sourceImportSession.assignmentTableContainer.createClone());
		
		copy.partnerDimension = sourceImportSession.partnerDimension;
		copy.reconciliationFields = new HashSet<>(sourceImportSession.reconciliationFields);
		copy.taxonomyDimensionContainers.putAll(sourceImportSession.taxonomyDimensionContainers);
		
		return copy;
	}

	/**
	 * Reads the tree OID from the server. On failure it shows the error and still finishes
	 * building the session.
	 */
	private AssignmentImportSession(TaxonomyWorkspaceType taxonomyWorkspaceType, UIContext uiContext,
			ImportDialogCreator.ImportContextProvider importContextProvider, long treeId,
			ReportBookScriptEngineImpl scriptEngine, AssignmentTableContainer assignmentTableContainer) {
		this.importContextProvider = importContextProvider;
		this.scriptEngine = scriptEngine;
		this.workspaceType = taxonomyWorkspaceType;
		this.assignmentTableContainer = assignmentTableContainer;
		this.uiContext = uiContext;
		this.treeId = treeId;
		try {
			this.treeOid = ServletAccess.get(TreeServlet.class).readTreeOID(this.treeId);
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(uiContext, e);
		}
	}

	public long getTreeOID() {
		return treeOid;
	}

	/**
	 * Formats a value once and serves later calls for an equal Data value from displayStrings.
	 */
	String displayString(Data data) {
		return displayStrings.computeIfAbsent(data, data2 -> DisplayDataFormatContextManager.toDisplayString(data));
	}

	// Turns DimensionID_/DimensionElementID_ column pairs into Dim_ columns and normalizes identifier values
	private void normalizeDimensionColumns(ScriptTable table) {
		// The first pass changes only a copy of the metadata. It adds one VarChar column for each
		// distinct non-empty dimension id found in any row. For example, rows with DimensionID_1 =
		// "Region" and DimensionID_2 = "Region" yield a single column "Dim_Region".
		DataRowMetaData rowMetaData = table.getMetaData().createCopy();

		for (InputDataRow row : table) {
			for (DataColumn column : row.getMetaData().getDataColumnList()) {
				if (column.getColumnName().startsWith("DimensionID_")) {
					String dimensionId = row.getString(column.getColumnName());
					if (!StringUtil.isEmpty(dimensionId) && !rowMetaData.containsColumnNameInsecure("Dim_" + dimensionId)) {
						rowMetaData.addDataColumn("Dim_" + dimensionId, UserDefinedDataType.valueOf(VarChar.TYPE));
					}
				}
			}
		}
		// The new metadata is installed before the second pass, so that row.set can write into the
		// Dim_ columns.
		table.setMetaData(rowMetaData);

		// The second pass copies each element value into its Dim_ column. For example,
		// DimensionID_1 = "Region" with DimensionElementID_1 = "North" puts the enhanced form of
		// "North" into Dim_Region. A row whose DimensionID_ cell is empty leaves that Dim_ cell
		// unset.
		for (MutableInputDataRow row : table.getRowList()) {
			for (DataColumn column : row.getMetaData().getDataColumnList()) {
				String columnName = column.getColumnName();
				if (columnName.startsWith("DimensionID_")) {
					String dimensionId = row.getString(columnName);
					if (!StringUtil.isEmpty(dimensionId)) {
						String elementID_ = "DimensionElementID_" + columnName.substring("DimensionID_".length());
						String value = XMLUtil.enhanceName(row.getString(elementID_));
						row.set("Dim_" + dimensionId, value);
					}
				} else if (columnName.equals("FieldID") || columnName.equals("ReportUnitID") || columnName.equals("Account") || columnName.equals("AccountDescription")) {
					row.set(columnName, XMLUtil.enhanceName(row.getString(columnName)));
				}
			}
		}

		// The pair columns are removed only after their values have been copied. They are removed
		// from a second copy, so rowMetaData itself keeps them.
		DataRowMetaData copy = rowMetaData.createCopy();
		copy.getDataColumnList().removeIf(column -> column.getColumnName().startsWith("DimensionID_")
				|| column.getColumnName().startsWith("DimensionElementID_"));
		table.setMetaData(copy);
	}

	/**
	 * Collects entries in this order: cube load, cube delete, table load, table delete. Empty
	 * tables are skipped. createContainers runs only for a non-empty cube table, so fieldContainer
	 * stays null when both cube tables are empty. The table passes set reportUnitContainer
	 * themselves.
	 */
	void processValues() {
		ScriptTable loadData = scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_LOAD);
		if (!loadData.isEmpty()) {
			createContainers(loadData);
			for (InputDataRow currentRow : loadData) {
				collectFieldAssignment(currentRow, false);
				collectReportUnitAssignment(currentRow, false);
				collectDimensionAssignments(currentRow, false);
			}
		}

		ScriptTable deleteData = scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_DELETE);
		if (!deleteData.isEmpty()) {
			createContainers(deleteData);
			for (InputDataRow currentRow : deleteData) {
				collectFieldAssignment(currentRow, true);
				collectReportUnitAssignment(currentRow, true);
				collectDimensionAssignments(currentRow, true);
			}
		}

		ScriptTable tableLoadData = scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.TABLE_LOAD);
		if (!tableLoadData.isEmpty()) {
			collectTableAssignments(tableLoadData, false);
			for (InputDataRow currentRow : tableLoadData) {
				collectReportUnitAssignment(currentRow, false);
			}
		}

		ScriptTable tableDeleteData = scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.TABLE_DELETE);
		if (!tableDeleteData.isEmpty()) {
			collectTableAssignments(tableDeleteData, true);
			for (InputDataRow currentRow : tableDeleteData) {
				collectReportUnitAssignment(currentRow, true);
			}
		}

		// Runs last, so it drops every container that is still empty after all four passes,
		// including empty containers that were already in the table.
		removeEmptyDimensionContainers();
	}

	boolean importFacts() {
		return executeImport();
	}

	boolean isDirty() {
		return dirty;
	}

	void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Sends the whole assignment table to the server for the given view. The context provider
	 * receives the container only when that call succeeds. On failure a dialog shows the
	 * exception.
	 */
	void updateInstanceDocument(UIContext uiContext, @NotNull IdentifiableView assignmentView) {
		try {
			ServletAccess.get(InstanceDocumentCollectionServlet.class).updateByAssignmentTableContainer(
					assignmentView.getObjectID(),
					assignmentTableContainer);
			importContextProvider.setAssignmentTableContainer(assignmentTableContainer);
		} catch (ServerAccessException e) {
			LNExceptionDialogCreator.newDialog(uiContext).withTitle(UIText.DE("Änderungen übernehmen"))
					.withMessage(UIText.DE("Die Änderungen konnten nicht zum Server übertragen werden!"))
					.withThrowable(e).show();
		}
	}

	long getTreeId() {
		return treeId;
	}

	/**
	 * Picks the first container whose name displays the same as the given name under the current
	 * locale's format context. In each of its categories it counts the entries without a target
	 * that belong to this import. For example, a category with three entries lacking a target, two
	 * of which were collected here, adds 2. Returns 0 when no container matches.
	 */
	int countAssignments(@NotNull Data dimensionContainerName) {
		DataFormatContext dataFormatContext = BaseLocaleManager.getDataFormatContext();
		for (DimensionContainer dimensionContainer : assignmentTableContainer.getDimensionContainerList()) {
			if (DisplayDataFormatContextManager.equalDisplayStrings(dimensionContainer.getName(),
					dimensionContainerName, dataFormatContext)) {
				int count = 0;
				for (CategoryContainer categoryContainer : dimensionContainer.getCategoryContainers()) {

					List<AssignmentEntry> assignmentList = IteratorUtil.buildList(categoryContainer.getAssignmentsWithoutTargetIterator());
					assignmentList.retainAll(assignmentEntries);
					count += assignmentList.size();
				}
				return count;

			}
		}
		return 0;
	}

	/**
	 * Points the session at the new table and reruns processValues, so the container fields refer
	 * into it. assignmentEntries is not cleared, so entries collected earlier stay in the set.
	 */
	void replaceAssignmentTable(AssignmentTableContainer newAssignmentTableContainer) {
		assignmentTableContainer = newAssignmentTableContainer;

		processValues();
	}

	AssignmentTableContainer getAssignmentTableContainer() {
		return assignmentTableContainer;
	}

	/**
	 * Returns true also when the table has no containers at all.
	 */
	boolean hasNoAssignments() {
		for (DimensionContainer dimensionContainer : assignmentTableContainer.getDimensionContainerList()) {
			if (countAssignments(dimensionContainer.getName()) > 0) {
				return false;
			}
		}
		return true;
	}

	ReportBookScriptEngineImpl getScriptEngine() {
		return scriptEngine;
	}

	DimensionContainer getReportUnitContainer() {
		return reportUnitContainer;
	}

	/**
	 * A read-only view over the live map, so later processValues runs show through it.
	 */
	Map<String, DimensionContainer> getTableContainers() {
		return Collections.unmodifiableMap(this.tableContainers);
	}

	DimensionContainer getFieldContainer() {
		return fieldContainer;
	}

	/**
	 * A read-only view over the live map.
	 */
	Map<String, DimensionContainer> getDimensionContainers() {
		return Collections.unmodifiableMap(this.taxonomyDimensionContainers);
	}

	/**
	 * Looks up the container for a prefixed column name and creates it in the assignment table if
	 * it is missing. The name must start with "Dim_", because the prefix is cut off by length
	 * without a check. For example, "Dim_Partner" yields a dimension container named "Partner".
	 */
	DimensionContainer getDimensionContainer(String columnNameWithDimensionPrefix) {
		DimensionContainer container = this.taxonomyDimensionContainers.get(columnNameWithDimensionPrefix);
		if( container == null ) {
			String dimensionName = columnNameWithDimensionPrefix.substring(DIMENSION_PREFIX.length());
			container = this.getAssignmentTableContainer()
					.getOrCreateDimensionContainer(DimensionType.TAXONOMY_DIMENSION.name(), Text.safeValueOf(dimensionName));
			this.taxonomyDimensionContainers.put(columnNameWithDimensionPrefix, container);
		}
		return container;
	}

	@Nullable
	IdentifiableView getInstanceDocument() {
		return importContextProvider.getInstanceDocument();
	}

	TaxonomyWorkspaceType getWorkspaceType() {
		return workspaceType;
	}

	Set<ConceptElement> getReconciliationFields() {
		return reconciliationFields;
	}

	/**
	 * Writes each field's fixed partner into the partner dimension column of the cube rows. The
	 * fixed partner is a UUID stored on the field's FieldAssignment. This method needs
	 * partnerDimension, which is set only for group reporting, and a fieldContainer set by
	 * processValues.
	 */
	void applyFixedPartnerAssignments() {
		final String fixedPartnerAssignmentColumnHeader = DIMENSION_PREFIX + partnerDimension.getIdentifier();
		
		// The partner column is added only when the load table has rows and does not have the
		// column yet.
		if(!scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_LOAD).isEmpty() && 
				!scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_LOAD)
				.getMetaData().containsColumnNameInsecure(fixedPartnerAssignmentColumnHeader)) {
			
			//add the partner column to the metadata of the CUBE_LOAD values
			DataRowMetaData insertRowsMetaData = scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_LOAD)
					.getMetaData().createCopy();
			insertRowsMetaData.addDataColumn(fixedPartnerAssignmentColumnHeader, UserDefinedDataType.valueOf(VarChar.TYPE));
			scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_LOAD).setMetaData(insertRowsMetaData);
			
			//read dimension container to ensure that the dimension container for the partner dimension exists
			getDimensionContainer(fixedPartnerAssignmentColumnHeader);
		}
		
		//read fixed partner assignments from the field container for matching fields and add to the dimension assignment container
		//and the import data that is to be uploaded to the server, too.
		for(MutableInputDataRow row : scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_LOAD).getRowList()) {
			// FieldID here still holds the normalized source id, which is the key under which
			// fieldContainer stores the assignment.
			String fieldId = row.getString("FieldID");
			
			FieldAssignment fieldAssignment = (FieldAssignment)fieldContainer.findAssignment(fieldId);
			
			if(fieldAssignment != null && fieldAssignment.getFixedPartnerAssignment() != null) {
				//look up the identifier of the fixed partner
				String fixedPartnerAssignmentStrId = getUuidToIdentifierMap().get(fieldAssignment.getFixedPartnerAssignment());
				
				// Overwrites any partner value the row already had.
				row.set(fixedPartnerAssignmentColumnHeader, fixedPartnerAssignmentStrId);

				DimensionContainer partnerDimensionContainer = getDimensionContainer(fixedPartnerAssignmentColumnHeader);
				// Registers the partner identifier in the partner dimension container, so that the
				// upload of the load data can resolve the column like any other dimension value.
				partnerDimensionContainer.addOrUpdateAssignment(
						new DOMAssignment(fixedPartnerAssignmentStrId, fieldAssignment.getFixedPartnerAssignment().encode()), false
						);
			}
		}
		
		//also apply the partner assignments to the rows that are to be deleted
		for(MutableInputDataRow row : scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_DELETE).getRowList()) {
			
			String fieldId = row.getString("FieldID");
			
			// A delete row is changed only when it has the partner column and its value is empty
			// or contains no "*". Rows whose partner value contains "*" are left as they are. Rows
			// with a plain value are overwritten by the fixed partner.
			if(row.getMetaData().containsColumnNameInsecure(fixedPartnerAssignmentColumnHeader) 
					&& (StringUtil.isEmpty(row.getString(fixedPartnerAssignmentColumnHeader))
							|| !row.getString(fixedPartnerAssignmentColumnHeader).contains("*"))) {
				FieldAssignment fieldAssignment = (FieldAssignment)fieldContainer.findAssignment(fieldId);
				
				if(fieldAssignment != null && fieldAssignment.getFixedPartnerAssignment() != null) {
					//look up the identifier of the fixed partner
					String fixedPartnerAssignmentStrId = getUuidToIdentifierMap().get(fieldAssignment.getFixedPartnerAssignment());
					
					row.set(fixedPartnerAssignmentColumnHeader, fixedPartnerAssignmentStrId);
					
					DimensionContainer partnerDimensionContainer = getDimensionContainer(fixedPartnerAssignmentColumnHeader);
					partnerDimensionContainer.addOrUpdateAssignment(new DOMAssignment(fixedPartnerAssignmentStrId, fieldAssignment.getFixedPartnerAssignment().encode()), false);
				}
			}
		}
	}
	
	private boolean executeImport() {
		// The identifier map is read first: a failed read leaves it null, and nothing is uploaded.
		getUuidToIdentifierMap();
		if (uuidToIdentifierMap == null) {
			return false;
		}
		// Each upload returns null when its table is empty. The server call below takes the ids in
		// the order delete, load, table delete, table load.
		String deleteFileId = uploadCubeDeleteData();
		String loadFileId = uploadCubeLoadData();
		String loadTableFileId = uploadTableLoadData();
		String deleteTableFileId = uploadTableDeleteData();
		try {
			ServletAccess.get(ReportBookWriteFactsPlainServlet.class).executeDeleteAndImportFacts(treeId, deleteFileId,
					loadFileId, deleteTableFileId, loadTableFileId,
					importContextProvider.getWorkspaceType().isGroupReporting());
			// A fresh map is read on the next import, so identifiers created by this import are
			// picked up.
			uuidToIdentifierMap = null;
			return true;
		} catch (ServerAccessException e) {
			ServerAccessUIUtil.showErrorMessage(uiContext, e);
			return false;
		}
	}

	@Nullable
	private String uploadCubeDeleteData() {
		String deleteFileId = null;
		if (!scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_DELETE).isEmpty()) {
			Map<UUID, String> uuidToIdentifierMap = getUuidToIdentifierMap();
			ScriptTable copy = scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_DELETE).createCopy();
			for (MutableInputDataRow record : copy.getRowList()) {
				String id = record.getString("FieldID");
				assert !StringUtil.isEmpty(id);
				// Field and dimension values are kept unchanged when they contain "*" anywhere,
				// because collectFieldAssignment registered no entry for them.
				if (!id.contains("*")) {
					AssignmentEntry assignmentEntry = fieldContainer.findAssignment(id);
					assert assignmentEntry != null;
					String strValue = uuidToIdentifierMap.get((UUID)assignmentEntry.getTarget());
					record.set("FieldID", strValue);
				}
				id = record.getString("ReportUnitID");
				assert !StringUtil.isEmpty(id);
				// A report unit value is kept only when it is exactly "*". This matches the rule
				// used in collectReportUnitAssignment.
				if (!id.equals("*")) {
					AssignmentEntry assignmentEntry = reportUnitContainer.findAssignment(id);
					assert assignmentEntry != null;
					long longValue = ((Long)assignmentEntry.getTarget()).longValue();
					record.set("ReportUnitID", longValue);
				}
				for (Map.Entry<String, DimensionContainer> dimensionContainerEntry : taxonomyDimensionContainers.entrySet()) {
					String dimension = dimensionContainerEntry.getKey();
					// A bare "Dim_" key, with nothing after the prefix, is skipped. So are
					// dimensions that this row's metadata does not have.
					if (dimension.length() > DIMENSION_PREFIX.length() && record.getMetaData().containsColumnNameInsecure(dimension)) {
						String dimensionValueId = record.getString(dimension);
						if (StringUtil.isEmpty(dimensionValueId) || dimensionValueId.contains("*")) {
							continue;
						}
						AssignmentEntry dimensionAssignment = (dimensionContainerEntry.getValue()).findAssignment(dimensionValueId);
						assert dimensionAssignment != null;
						String dimensionIdentifier = uuidToIdentifierMap.get((UUID)dimensionAssignment.getTarget());
						record.set(dimension, dimensionIdentifier);
					}
				}
			}
			// The temp file is removed only at JVM exit, not right after the upload.
			DefaultTempFile tempFile = new DefaultTempFile("csvImportData");
			tempFile.create();
			CsvWriter.writeCsv(copy, tempFile.getFile());
			deleteFileId = getSarahAccessBridge().getFileUploadService().uploadSynchronously(new FileTransmissionContext(tempFile.getFile().toPath(), FileTransmissionType.Upload, FileContextType.LNGroupReportCsv), uiContext);
			tempFile.getFile().deleteOnExit();
		}
		return deleteFileId;
	}

	private String uploadTableDeleteData() {
		// Resolves TableID to its container's name and ColumnID to the identifier of its target
		// UUID. When TableID contains "*", tableContainer stays null, so ColumnID is left as it is
		// even without a wildcard.
		String deleteFileId = null;
		if (!scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.TABLE_DELETE).isEmpty()) {
			Map<UUID, String> uuidToIdentifierMap = getUuidToIdentifierMap();
			ScriptTable copy = scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.TABLE_DELETE).createCopy();
			for (MutableInputDataRow record : copy.getRowList()) {
				String tableId = record.getString("TableID");
				String columnId = record.getString("ColumnID");
				DimensionContainer tableContainer = null;
				if (!tableId.contains("*")) {
					// Relies on collectTableAssignments having registered this table id. Table ids
					// made only of "*" are never registered, and the check above skips them.
					tableContainer = tableContainers.get(tableId);
					record.set("TableID", tableContainer.getName().toString());
				}
				if (!columnId.contains("*") && tableContainer != null) {
					assert !StringUtil.isEmpty(columnId);
					AssignmentEntry assignmentEntry = tableContainer.findAssignment(columnId);
					assert assignmentEntry != null;
					String columnIdIdentifier = uuidToIdentifierMap.get((UUID)assignmentEntry.getTarget());
					record.set("ColumnID", columnIdIdentifier);
				}
				String reportUnitId = record.getString("ReportUnitID");
				if (!reportUnitId.equals("*")) {
					assert !StringUtil.isEmpty(reportUnitId);
					AssignmentEntry assignmentEntry = reportUnitContainer.findAssignment(reportUnitId);
					assert assignmentEntry != null;
					long reportUnitIdLong = ((Long)assignmentEntry.getTarget()).longValue();
					record.set("ReportUnitID", reportUnitIdLong);
				}
				
			}
			DefaultTempFile tempFile = new DefaultTempFile("csvImportData");
			tempFile.create();
			CsvWriter.writeCsv(copy, tempFile.getFile());
			deleteFileId = getSarahAccessBridge().getFileUploadService().uploadSynchronously(new FileTransmissionContext(tempFile.getFile().toPath(), FileTransmissionType.Upload, FileContextType.LNGroupReportCsv), uiContext);
			tempFile.getFile().deleteOnExit();
		}
		return deleteFileId;
	}

	private String uploadTableLoadData() {
		// Unlike the delete variant, no wildcards are handled. Every row must carry a table, a
		// column and a report unit that processValues registered.
		String loadFileId = null;
		if (!scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.TABLE_LOAD).isEmpty()) {
			Map<UUID, String> updatedUuidToIdentifierMap = getUuidToIdentifierMap();
			ScriptTable copy = scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.TABLE_LOAD).createCopy();
			for (MutableInputDataRow record : copy.getRowList()) {
				String tableId = record.getString("TableID");
				String columnId = record.getString("ColumnID");
				// The container lookup happens before TableID is overwritten, because
				// tableContainers is keyed by the source table id.
				DimensionContainer tableContainer = tableContainers.get(tableId);
				assert !StringUtil.isEmpty(columnId);
				AssignmentEntry assignmentEntry = tableContainer.findAssignment(columnId);
				assert assignmentEntry != null;
				String columnIdIdentifier = updatedUuidToIdentifierMap.get((UUID)assignmentEntry.getTarget());
				record.set("TableID", tableContainer.getName().toString());
				record.set("ColumnID", columnIdIdentifier);
				String id = record.getString("ReportUnitID");
				assert !StringUtil.isEmpty(id);
				AssignmentEntry assignmentEntryRU = reportUnitContainer.findAssignment(id);
				assert assignmentEntryRU != null;
				long longValue = ((Long)assignmentEntryRU.getTarget()).longValue();
				record.set("ReportUnitID", longValue);
			}
			DefaultTempFile tempFile = new DefaultTempFile("csvImportData");
			tempFile.create();
			CsvWriter.writeCsv(copy, tempFile.getFile());
			loadFileId = getSarahAccessBridge().getFileUploadService().uploadSynchronously(new FileTransmissionContext(tempFile.getFile().toPath(), FileTransmissionType.Upload, FileContextType.LNGroupReportCsv), uiContext);
			tempFile.getFile().deleteOnExit();
		}
		return loadFileId;
	}

	private String uploadCubeLoadData() {
		// Converts each load row the same way as uploadCubeDeleteData, but without wildcard
		// handling. Empty Dim_ cells are skipped, while FieldID and ReportUnitID must always
		// resolve.
		String loadFileId = null;
		if (!scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_LOAD).isEmpty()) {
			Map<UUID, String> updatedUuidToIdentifierMap = getUuidToIdentifierMap();
			ScriptTable copy = scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_LOAD).createCopy();
			for (MutableInputDataRow record : copy.getRowList()) {
				String id = record.getString("FieldID");
				assert !StringUtil.isEmpty(id);
				AssignmentEntry assignmentEntry = fieldContainer.findAssignment(id);
				assert assignmentEntry != null;
				String strValue = updatedUuidToIdentifierMap.get((UUID)assignmentEntry.getTarget());
				record.set("FieldID", strValue);
				id = record.getString("ReportUnitID");
				assert !StringUtil.isEmpty(id);
				AssignmentEntry reportUnitAssignment = reportUnitContainer.findAssignment(id);
				assert reportUnitAssignment != null;
				long longValue = ((Long)reportUnitAssignment.getTarget()).longValue();
				record.set("ReportUnitID", longValue);
				for (Map.Entry<String, DimensionContainer> dimensionContainerEntry : taxonomyDimensionContainers.entrySet()) {
					String dimension = dimensionContainerEntry.getKey();
					if (record.getMetaData().containsColumnNameInsecure(dimension)) {
						String dimensionValueId = record.getString(dimension);
						if (StringUtil.isEmpty(dimensionValueId)) {
							continue;
						}
						AssignmentEntry dimensionAssignment = (dimensionContainerEntry.getValue()).findAssignment(dimensionValueId);
						assert dimensionAssignment != null;
						String dimensionIdentifier = updatedUuidToIdentifierMap.get((UUID)dimensionAssignment.getTarget());
						record.set(dimension, dimensionIdentifier);
					}
				}
			}
			DefaultTempFile tempFile = new DefaultTempFile("csvImportData");
			tempFile.create();
			CsvWriter.writeCsv(copy, tempFile.getFile());
			loadFileId = getSarahAccessBridge().getFileUploadService().uploadSynchronously(new FileTransmissionContext(tempFile.getFile().toPath(), FileTransmissionType.Upload, FileContextType.LNGroupReportCsv), uiContext);
			tempFile.getFile().deleteOnExit();
		}
		return loadFileId;
	}

	/**
	 * Reads the map from the server once and caches it. A failed read returns an empty map without
	 * caching it, so the next call tries again. executeImport checks the field rather than the
	 * return value for this reason.
	 */
	private Map<UUID, String> getUuidToIdentifierMap() {
		if (uuidToIdentifierMap == null) {
			try {
				uuidToIdentifierMap = ServletAccess.get(InstanceDocumentCollectionServlet.class)
						.readUUIDToIdentifierMap(this.treeId);
			} catch (ServerAccessException e) {
				ServerAccessUIUtil.showErrorMessage(uiContext, e);
				return Collections.emptyMap();
			}
		}
		return uuidToIdentifierMap;
	}

	private void collectFieldAssignment(InputDataRow currentRow, boolean isDelete) {
		// Ignores rows with an empty FieldID, and delete rows whose FieldID contains "*". Whether
		// a FieldCategory column exists is always checked on the CUBE_LOAD table, even for delete
		// rows. With that column, a DOMAssignment is filed under the row's category. Without it, a
		// plain FieldAssignment is used. The entry returned by addOrUpdateAssignment is recorded
		// either way.
		String fieldId = currentRow.getString("FieldID");
		if (!StringUtil.isEmpty(fieldId)) {
			if (isDelete && fieldId.contains("*")) {
				return;
			}
			if (scriptEngine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_LOAD).getMetaData()
					.containsColumnNameInsecure("FieldCategory")) {
				final String fieldCategory = currentRow.getString("FieldCategory");
				assignmentEntries.add(fieldContainer.addOrUpdateAssignment(fieldCategory, new DOMAssignment(fieldId), false));
			} else {
				assignmentEntries.add(fieldContainer.addOrUpdateAssignment(new FieldAssignment(fieldId), false));
			}
		}
	}

	private void collectReportUnitAssignment(InputDataRow currentRow, boolean isDelete) {
		// Ignores rows with an empty ReportUnitID, and delete rows whose value is exactly "*". The
		// returned entry is recorded in assignmentEntries.
		String reportUuid = currentRow.getString("ReportUnitID");
		if (StringUtil.isEmpty(reportUuid)) {
			return;
		}
		if (isDelete && reportUuid.equals("*")) {
			return;
		}
		assignmentEntries
				.add(reportUnitContainer.addOrUpdateAssignment(new ReportUnitAssignment(reportUuid), false));
	}

	private void collectDimensionAssignments(InputDataRow currentRow, boolean isDelete) {
		// Only dimensions registered by createContainers or getDimensionContainer are checked, so
		// a Dim_ column that was not registered is ignored.
		for (Map.Entry<String, DimensionContainer> dimensionContainerEntry : taxonomyDimensionContainers
				.entrySet()) {
			String dimension = dimensionContainerEntry.getKey();
			if (currentRow.getMetaData().containsColumnNameInsecure(dimension)) {
				String dimensionId = currentRow.getString(dimension);
				if (StringUtil.isEmpty(dimensionId)) {
					continue;
				}
				// In load rows a value containing "*" is registered as it is. In delete rows it is
				// skipped.
				if (!isDelete || !dimensionId.contains("*")) {
					assignmentEntries.add(dimensionContainerEntry.getValue()
							.addOrUpdateAssignment(new DOMAssignment(dimensionId), false));
				}
			}
		}
	}

	private void removeEmptyDimensionContainers() {
		// Removes the empty containers through the iterator, so the list can be changed while it
		// is being walked. The matching map key is rebuilt from the container's display name. For
		// example, an empty container "Region" also drops the key "Dim_Region".
		for (Iterator<DimensionContainer> iterator = assignmentTableContainer.getDimensionContainerList().iterator(); iterator.hasNext(); ) {
			DimensionContainer dimensionContainer = iterator.next();
			if (dimensionContainer.isEmpty()) {
				iterator.remove();
				String prefixedName = DIMENSION_PREFIX + DisplayDataFormatContextManager.toDisplayString(dimensionContainer.getName());
				if (taxonomyDimensionContainers.containsKey(prefixedName)) {
					taxonomyDimensionContainers.remove(prefixedName);
				}
			}
		}
	}

	private void createContainers(ScriptTable input) {
		// Sets the field and report-unit containers and registers a taxonomy dimension container
		// for each Dim_ column of the given table. Columns without the prefix get no container.
		fieldContainer = assignmentTableContainer.getOrCreateDimensionContainer(
				DimensionType.TAXONOMY_FIELD.name(), DimensionContainer.FIELD_DIMENSION_CONTAINER_NAME);
		reportUnitContainer = assignmentTableContainer.getOrCreateDimensionContainer(
				DimensionType.REPORTUNIT.name(), DimensionContainer.REPORT_UNIT_DIMENSION_CONTAINER_NAME);
		for (DataColumn column : input.getMetaData().getDataColumnList()) {
			if (column.getColumnName().startsWith(DIMENSION_PREFIX)) {
				String dimensionName = column.getColumnName().substring(DIMENSION_PREFIX.length());
				taxonomyDimensionContainers.put(column.getColumnName(),
						assignmentTableContainer.getOrCreateDimensionContainer(
								DimensionType.TAXONOMY_DIMENSION.name(), Text.safeValueOf(dimensionName)));
			}
		}
	}

	private void collectTableAssignments(ScriptTable input, boolean deleteAssignments) {
		// Sets reportUnitContainer itself, because the cube passes may have been skipped. Rows
		// whose TableID is empty or exactly "*" are skipped completely.
		reportUnitContainer = assignmentTableContainer.getOrCreateDimensionContainer(
				DimensionType.REPORTUNIT.name(), DimensionContainer.REPORT_UNIT_DIMENSION_CONTAINER_NAME);
		for (InputDataRow currentRow : input.getRowList()) {

			String tableName = currentRow.getString("TableID");
			if (StringUtil.isEmpty(tableName) || tableName.equals("*")) {
				continue;
			}

			Text tableNameText = Text.safeValueOf(tableName);
			tableContainers.put(tableNameText.stringValue(),
					assignmentTableContainer.getOrCreateDimensionContainer(DimensionType.TABLE.name(), tableNameText));

			String columnName = currentRow.getString("ColumnID");
			// A column entry is collected only when converting the table name to Text and back
			// gives the same string. Otherwise the table container is still created, but the
			// column is not registered. In delete rows, column names containing "*" are also
			// skipped.
			if (tableName.equals(tableNameText.stringValue()) && !StringUtil.isEmpty(columnName)) {
				if (!deleteAssignments || !columnName.contains("*")) {
					assignmentEntries.add(tableContainers.get(tableNameText.stringValue())
							.addOrUpdateAssignment(new DOMAssignment(columnName), false));
				}
			}
		}

	}

	/**
	 * Writes a table as tab-separated text in Java's "utf-16" charset, which puts a byte-order
	 * mark at the start. Every header name and value is followed by a tab, including the last one,
	 * and every line ends with "\n". Values pass through replaceCharactersForCSV first.
	 */
	private static final class CsvWriter {
		private static final String SEPARATOR = "\t";

		private static void writeCsv(ScriptTable table, File file) {
			BufferedWriter bufferedWriter = null;
			try {
				bufferedWriter = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(file), "utf-16"));

				List<DataColumn> dataColumnList = table.getMetaData().getDataColumnList();
				for (DataColumn dataColumn : dataColumnList) {
					bufferedWriter.write(
							EncodingUtil.replaceCharactersForCSV(dataColumn.getColumnName(), false) + SEPARATOR);
				}
				bufferedWriter.write("\n");

				for (InputDataRow currentRow : table) {

					for (int i = 0; i < dataColumnList.size(); i++) {
						try {
							String stringValue = currentRow.getString(i);
							bufferedWriter.write(EncodingUtil.replaceCharactersForCSV(stringValue, false) + SEPARATOR);
						} catch (IOException e) {
							// IO failures are rethrown unchecked. They pass through the upload
							// methods and executeImport, which catch only ServerAccessException.
							throw new RuntimeException(e);
						}
					}
					bufferedWriter.write("\n");
				}

				bufferedWriter.flush();
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				if (bufferedWriter != null) {
					try {
						// A failure on close is ignored. On the normal path the writer has already
						// been flushed.
						bufferedWriter.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Fetches the bridge singleton inside a privileged block, so the upload runs under this
	 * class's permissions.
	 */
	private static SarahAccessBridge getSarahAccessBridge() {
		return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>)SarahAccessBridge::getInstance);
	}

}
