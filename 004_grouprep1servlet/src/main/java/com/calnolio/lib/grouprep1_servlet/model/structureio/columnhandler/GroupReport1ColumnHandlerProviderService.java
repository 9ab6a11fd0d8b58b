/*
 * Registers the column handler and element handler constructors this module contributes, keyed by
 * CSV column name and by category name. Every call builds fresh maps, so a caller can change the
 * result without affecting others. Each user-role column and its "_Attribute" companion map to the
 * same report unit handler. The "EBilanz" element key matches
 * EBalanceReportElementHandler.CATEGORY_E_BALANCE.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.summa.servlet.model.structureio.columnhandler.ColumnHandlerProviderService;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GroupReport1ColumnHandlerProviderService implements ColumnHandlerProviderService {

	@NotNull
	public Map<String, ColumnHandlerCreator> getColumnHandlerCreators() {
		Map<String, ColumnHandlerCreator> creatorMap = new HashMap<>();
		// "ProcessType" alone goes to the report book handler; the three assignment-table columns
		// at the end share ReportBookAssignmentTableColumnHandler.
		creatorMap.put("ProcessType", ReportBookColumnHandler::new);
		creatorMap.put("AccountingAreaID", ReportUnitColumnHandler::new);
		creatorMap.put("AccountingAreaID_Attribute", ReportUnitColumnHandler::new);
		creatorMap.put("EntryUserID", ReportUnitColumnHandler::new);
		creatorMap.put("EntryUserID_Attribute", ReportUnitColumnHandler::new);
		creatorMap.put("EntryObserverID", ReportUnitColumnHandler::new);
		creatorMap.put("EntryObserverID_Attribute", ReportUnitColumnHandler::new);
		creatorMap.put("ApprovalUserID", ReportUnitColumnHandler::new);
		creatorMap.put("ApprovalUserID_Attribute", ReportUnitColumnHandler::new);
		creatorMap.put("ApprovalObserverID", ReportUnitColumnHandler::new);
		creatorMap.put("ApprovalObserverID_Attribute", ReportUnitColumnHandler::new);
		creatorMap.put("SendUserID", ReportUnitColumnHandler::new);
		creatorMap.put("SendUserID_Attribute", ReportUnitColumnHandler::new);
		creatorMap.put("SendObserverID", ReportUnitColumnHandler::new);
		creatorMap.put("SendObserverID_Attribute", ReportUnitColumnHandler::new);
		creatorMap.put("Source_Name", ReportBookAssignmentTableColumnHandler::new);
		creatorMap.put("Target_Dimension_ID", ReportBookAssignmentTableColumnHandler::new);
		creatorMap.put("Target_Element_ID", ReportBookAssignmentTableColumnHandler::new);
		return creatorMap;
	}

	@NotNull
	public Map<String, ElementHandlerCreator> getElementHandlerCreators() {
		Map<String, ElementHandlerCreator> creatorMap = new HashMap<>();
		// The two instance-document handlers take only the set of column names, so they are
		// adapted through LegacyElementHandlerCreator, whereas the taxonomy handler's constructor
		// fits ElementHandlerCreator directly.
		creatorMap.put("GroupReport", new LegacyElementHandlerCreator(GroupReportElementHandler::new));
		creatorMap.put("EBilanz", new LegacyElementHandlerCreator(EBalanceReportElementHandler::new));
		creatorMap.put("Taxonomy", GroupReportTaxonomyElementHandler::new);
		return creatorMap;
	}
}
