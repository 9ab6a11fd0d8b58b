/*
 * Builds a fixed registry of tree node types for the "groupreport" namespace, mapping each node id
 * to a German display name, an icon symbol, a creation user action (or none) and a license module.
 * The constructor fills the map once through register, and getNodeMetaInfos hands that same map to
 * whoever asks. Entries differ mainly in their id, symbol, action and license, and several share
 * the display name "Ordner".
 */
package com.calnolio.lib.grouprep1_client.service;

import com.calnolio.lib.grouprep1_client.useraction.create.NewEBalanceUserAction;
import com.calnolio.lib.grouprep1_client.useraction.create.NewGroupReportingUserAction;
import com.calnolio.lib.grouprep1_client.useraction.create.NewInstanceDocumentAssignmentTableUserAction;
import com.calnolio.lib.grouprep1_client.useraction.create.NewInstanceDocumentDataSourceAction;
import com.calnolio.lib.grouprep1_client.useraction.create.NewTaxonomyElementUserAction;
import com.calnolio.lib.grouprep1_shared.NodeIDs;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfo;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfoService;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

public class GroupReportNodeMetaInfoService implements NodeMetaInfoService {

    /**
     * Keyed by node id and filled only in the constructor. getNodeMetaInfos returns this instance
     * itself, not a copy, so changes made through the returned map alter the registry.
     */
    private final Map<NodeID, NodeMetaInfo> metaInfos = new HashMap<>();

    public GroupReportNodeMetaInfoService() {
        // The two collection entries do not call isParentIndependent, so they keep whatever the
        // builder defaults to. Every entry registered after them sets it to false.
        register(NodeMetaInfo.builder(NodeIDs.GROUP_REPORT_COLLECTION)
                .name(UIName.DE("Datenerfassungsmappe"))
                .symbol(Symbol.INSTANCE_DOCUMENT_COLLECTION_16)
                .userAction(NewGroupReportingUserAction::new)
                .licenseModule(LicenseModule.GROUP_REPORTING)
                .build());

        register(NodeMetaInfo.builder(NodeIDs.E_BALANCE_COLLECTION)
                .name(UIName.DE("E-Bilanzmappe"))
                .symbol(Symbol.TAXONOMY_16)
                .userAction(NewEBalanceUserAction::new)
                .licenseModule(LicenseModule.E_BALANCE)
                .build());

        // The three folder kinds share the name "Ordner", the folder symbol and
        // NewTaxonomyElementUserAction. They differ only in node id, and since the map is keyed by
        // id, the shared names do not clash.
        register(NodeMetaInfo.builder(NodeIDs.INSTANCE_DOCUMENT_FOLDER)
                .name(UIName.DE("Ordner"))
                .symbol(Symbol.FOLDER_16)
                .userAction(NewTaxonomyElementUserAction::new)
                .licenseModule(LicenseModule.FI_BASIS)
                .isParentIndependent(false)
                .build());

        register(NodeMetaInfo.builder(NodeIDs.INSTANCE_DOCUMENT_DATA_SOURCE_FOLDER)
                .name(UIName.DE("Ordner"))
                .symbol(Symbol.FOLDER_16)
                .userAction(NewTaxonomyElementUserAction::new)
                .licenseModule(LicenseModule.FI_BASIS)
                .isParentIndependent(false)
                .build());

        register(NodeMetaInfo.builder(NodeIDs.INSTANCE_DOCUMENT_ASSIGNMENT_TABLE_FOLDER)
                .name(UIName.DE("Ordner"))
                .symbol(Symbol.FOLDER_16)
                .userAction(NewTaxonomyElementUserAction::new)
                .licenseModule(LicenseModule.FI_BASIS)
                .isParentIndependent(false)
                .build());

        register(NodeMetaInfo.builder(NodeIDs.INSTANCE_DOCUMENT)
                .name(UIName.DE("Berichtseinheit"))
                .symbol(Symbol.INSTANCE_DOCUMENT_16)
                .userAction(NewTaxonomyElementUserAction::new)
                .licenseModule(LicenseModule.FI_BASIS)
                .isParentIndependent(false)
                .build());

        register(NodeMetaInfo.builder(NodeIDs.ACCOUNTING_AREA_INSTANCE_DOCUMENT)
                .name(UIName.DE("Berichtseinheit - Buchungskreis"))
                .symbol(Symbol.INSTANCE_DOCUMENT_REFERENCED_16)
                .userAction(NewTaxonomyElementUserAction::new)
                .licenseModule(LicenseModule.FI_BASIS)
                .isParentIndependent(false)
                .build());

        register(NodeMetaInfo.builder(NodeIDs.INSTANCE_DOCUMENT_DATA_SOURCE)
                .name(UIName.DE("Datenquelle"))
                .symbol(Symbol.SUSAPARSER_16)
                .userAction(NewInstanceDocumentDataSourceAction::new)
                .licenseModule(LicenseModule.FI_BASIS)
                .isParentIndependent(false)
                .build());

        register(NodeMetaInfo.builder(NodeIDs.INSTANCE_DOCUMENT_ASSIGNMENT_TABLE)
                .name(UIName.DE("Zuordnungstabelle"))
                .symbol(Symbol.ASSIGNMENTTABLE_16)
                .userAction(NewInstanceDocumentAssignmentTableUserAction::new)
                .licenseModule(LicenseModule.FI_BASIS)
                .isParentIndependent(false)
                .build());

        // Task nodes and task folders offer no creation action and need only the LN_BASIS license,
        // unlike the FI_BASIS entries above.
        register(NodeMetaInfo.builder(NodeIDs.INSTANCE_DOCUMENT_TASK_NODE)
                .name(UIName.DE("Aufgabe"))
                .symbol(Symbol.TASK_OPEN_16)
                .noUserAction()
                .licenseModule(LicenseModule.LN_BASIS)
                .isParentIndependent(false)
                .build());

        register(NodeMetaInfo.builder(NodeIDs.INSTANCE_DOCUMENT_TASK_FOLDER)
                .name(UIName.DE("Ordner"))
                .symbol(Symbol.FOLDER_16)
                .noUserAction()
                .licenseModule(LicenseModule.LN_BASIS)
                .isParentIndependent(false)
                .build());
    }

    @Override
    public String getNameSpace() {
        // Namespace reported to the tree framework for every node type in this registry.
        return "groupreport";
    }

    @Override
    public Map<NodeID, NodeMetaInfo> getNodeMetaInfos() {
        return metaInfos;
    }

    private void register(NodeMetaInfo info) {
        // Map.put returns the entry already stored for the same id, or null if there was none. A
        // second registration therefore replaces the earlier one in the map.
        NodeMetaInfo previous = metaInfos.put(info.getNodeId(), info);
        // Assertions run only when enabled in the JVM, so with them off a duplicate id overwrites
        // silently. Because previous has the same id as info, the message names that shared id and
        // the new entry's type name.
        assert previous == null : "Pre-Existing type info for " + previous.getNodeId() + ": " //$NON-NLS-1$ //$NON-NLS-2$
                + info.getTypeName().translateToName();
    }
}
