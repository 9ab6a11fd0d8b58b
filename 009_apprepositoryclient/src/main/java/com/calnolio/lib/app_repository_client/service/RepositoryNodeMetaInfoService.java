/*
 * Registers GUI metadata for two node types, repository and branch, each with a display name,
 * symbol, creation action, license module and required preview key. The constructor fills one map
 * through a private helper, so the set of entries is fixed once construction ends; callers read it
 * and the "repository" namespace through the NodeMetaInfoService interface.
 */
package com.calnolio.lib.app_repository_client.service;

import com.calnolio.lib.app_repository_client.branch.CreateBranchUserAction;
import com.calnolio.lib.app_repository_client.chipbase.CreateRepositoryUserAction;
import com.calnolio.lib.app_repository_shared.NodeIDs;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfo;
import com.calnolio.sarah.client.tree.nodetype.NodeMetaInfoService;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

/**
 * Provide default node features (used to display in GUI)
 */
public class RepositoryNodeMetaInfoService implements NodeMetaInfoService {

    /**
     * Keyed by node id, so each node type holds at most one entry.
     */
    private final Map<NodeID, NodeMetaInfo> nodeMetaInfos = new HashMap<>();

    public RepositoryNodeMetaInfoService() {
        registerNodeMetaInfo(NodeMetaInfo.builder(NodeIDs.REPOSITORY)
                .name(UIName.DE("Repository"))
                .symbol(Symbol.DATABASE_GREEN)
                .userAction(CreateRepositoryUserAction::new)
                .licenseModule(LicenseModule.POWER_IMPORT)
                .requiredPreviewKey(FeaturePreviewKey.CALNOLIO_IDE)
                .build());
        registerNodeMetaInfo(NodeMetaInfo.builder(NodeIDs.BRANCH)
                .name(UIName.DE("Branch"))
                .symbol(Symbol.DATABASE_YELLOW_COPY)
                .userAction(CreateBranchUserAction::new)
                .licenseModule(LicenseModule.POWER_IMPORT)
                .requiredPreviewKey(FeaturePreviewKey.CALNOLIO_IDE)
                .build());
    }

    @Override
    public String getNameSpace() {
        return "repository";
    }

    @Override
    public Map<NodeID, NodeMetaInfo> getNodeMetaInfos() {
        // Returns the map itself rather than a copy, so changes made by a caller show up here.
        return nodeMetaInfos;
    }

    private void registerNodeMetaInfo(NodeMetaInfo info) {
        NodeMetaInfo prev = this.nodeMetaInfos.put(info.getNodeId(), info);
        // The check runs only when assertions are enabled; otherwise a duplicate id silently
        // replaces the earlier entry.
        assert (prev == null) : "Pre-Existing type info for " + prev.getNodeId() + ": " + info.getTypeName().translateToName();
    }
}
