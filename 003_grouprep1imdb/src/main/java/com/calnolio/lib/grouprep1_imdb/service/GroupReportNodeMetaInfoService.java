/*
 * Registry of the group reporting node types under the namespace "groupreport". The constructor
 * registers eleven DefaultNodeMetaInfo entries, each pairing a node ID with a German UI name, a
 * 16px symbol, an optional creation supplier, a constructor reference and the license module it
 * needs. Only the two collection types get a creation supplier; every other type passes null
 * there. getNodeMetaInfos exposes the finished registry read-only, and register guards against two
 * entries for one node ID when assertions are enabled.
 */
package com.calnolio.lib.grouprep1_imdb.service;

import com.calnolio.lib.grouprep1_imdb.AccountingAreaInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.EBalanceCollection;
import com.calnolio.lib.grouprep1_imdb.GroupReportCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTable;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTableFolder;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentDataSource;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentDataSourceFolder;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentFolder;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentTaskFolder;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentTaskNode;
import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.database.model.nodetype.DefaultNodeMetaInfo;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfoService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

public class GroupReportNodeMetaInfoService implements NodeMetaInfoService {

	/**
	 * Keyed by node ID and filled only by the constructor, so its contents are fixed once
	 * construction finishes.
	 */
	private final Map<NodeID, NodeMetaInfo> nodeMetaInfos = new HashMap<>();

	public GroupReportNodeMetaInfoService() {
		// The creation supplier builds a GroupReportCollection for the GROUP_REPORTING workspace
		// type, while the constructor reference is GroupReportCollection::new.
		register(new DefaultNodeMetaInfo(
				NodeIDs.GROUP_REPORT_COLLECTION,
				UIName.DE("Datenerfassungsmappe"),
				Symbol.INSTANCE_DOCUMENT_COLLECTION_16,
				() -> new GroupReportCollection(TaxonomyWorkspaceType.GROUP_REPORTING),
				GroupReportCollection::new,
				LicenseModule.GROUP_REPORTING
		));

		// The creation supplier builds a GroupReportCollection with the E_BALANCE workspace type,
		// but the constructor reference is EBalanceCollection::new, so the two factories produce
		// different classes.
		register(new DefaultNodeMetaInfo(
				NodeIDs.E_BALANCE_COLLECTION,
				UIName.DE("E-Bilanzmappe"),
				Symbol.TAXONOMY_16,
				() -> new GroupReportCollection(TaxonomyWorkspaceType.E_BALANCE),
				EBalanceCollection::new,
				LicenseModule.E_BALANCE
		));

		// Folder, document, data source and assignment table types pass null as creation supplier
		// and are licensed under FI_BASIS.
		register(new DefaultNodeMetaInfo(
				NodeIDs.INSTANCE_DOCUMENT_FOLDER,
				UIName.DE("Ordner"),
				Symbol.FOLDER_16,
				null,
				InstanceDocumentFolder::new,
				LicenseModule.FI_BASIS
		));

		register(new DefaultNodeMetaInfo(
				NodeIDs.INSTANCE_DOCUMENT_DATA_SOURCE_FOLDER,
				UIName.DE("Ordner"),
				Symbol.FOLDER_16,
				null,
				InstanceDocumentDataSourceFolder::new,
				LicenseModule.FI_BASIS
		));

		register(new DefaultNodeMetaInfo(
				NodeIDs.INSTANCE_DOCUMENT_ASSIGNMENT_TABLE_FOLDER,
				UIName.DE("Ordner"),
				Symbol.FOLDER_16,
				null,
				InstanceDocumentAssignmentTableFolder::new,
				LicenseModule.FI_BASIS
		));

		register(new DefaultNodeMetaInfo(
				NodeIDs.INSTANCE_DOCUMENT,
				UIName.DE("Berichtseinheit"),
				Symbol.INSTANCE_DOCUMENT_16,
				null,
				InstanceDocument::new,
				LicenseModule.FI_BASIS
		));

		register(new DefaultNodeMetaInfo(
				NodeIDs.ACCOUNTING_AREA_INSTANCE_DOCUMENT,
				UIName.DE("Berichtseinheit - Buchungskreis"),
				Symbol.INSTANCE_DOCUMENT_REFERENCED_16,
				null, AccountingAreaInstanceDocument::new,
				LicenseModule.FI_BASIS
		));

		register(new DefaultNodeMetaInfo(
				NodeIDs.INSTANCE_DOCUMENT_DATA_SOURCE,
				UIName.DE("Datenquelle"),
				Symbol.SUSAPARSER_16,
				null,
				InstanceDocumentDataSource::new,
				LicenseModule.FI_BASIS
		));

		register(new DefaultNodeMetaInfo(
				NodeIDs.INSTANCE_DOCUMENT_ASSIGNMENT_TABLE,
				UIName.DE("Zuordnungstabelle"),
				Symbol.ASSIGNMENTTABLE_16,
				null,
				InstanceDocumentAssignmentTable::new,
				LicenseModule.FI_BASIS
		));

		// The task node and task folder are licensed under LN_BASIS instead of FI_BASIS.
		register(new DefaultNodeMetaInfo(
				NodeIDs.INSTANCE_DOCUMENT_TASK_NODE,
				UIName.DE("Aufgabe"),
				Symbol.TASK_OPEN_16,
				null,
				InstanceDocumentTaskNode::new,
				LicenseModule.LN_BASIS
		));

		register(new DefaultNodeMetaInfo(
				NodeIDs.INSTANCE_DOCUMENT_TASK_FOLDER,
				UIName.DE("Ordner"),
				Symbol.FOLDER_16,
				null,
				InstanceDocumentTaskFolder::new,
				LicenseModule.LN_BASIS
		));
	}

	@Override
	public boolean isDatabaseSpecific() {
		// Returning false marks these node types as independent of any one database.
		return false;
	}

	@Override
	public String getNameSpace() {
		return "groupreport";
	}

	@Override
	public Map<NodeID, NodeMetaInfo> getNodeMetaInfos() {
		// An unmodifiable view, so callers can read the registry but not add or remove node types.
		return Collections.unmodifiableMap(nodeMetaInfos);
	}

	private void register(NodeMetaInfo info) {
		// put returns the entry previously stored for this node ID, or null on first registration.
		NodeMetaInfo replaced = nodeMetaInfos.put(info.getNodeId(), info);
		// The message is built only if the assertion fails, when replaced is non-null; with
		// assertions off a duplicate ID silently replaces the earlier entry.
		assert replaced == null : "Pre-Existing type info for " + replaced.getNodeId() + ": " + info.getTypeName().translateToName();
	}
	
}
