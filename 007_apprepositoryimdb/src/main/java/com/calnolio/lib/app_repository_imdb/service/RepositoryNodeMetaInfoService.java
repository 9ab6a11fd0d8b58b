/*
 * Registers the repository module's two node types, a repository and a branch, under the
 * "repository" namespace and exposes them read-only by node ID. Both registrations run in the
 * constructor through registerNodeMetaInfo, which fills a private map. getNodeMetaInfos then wraps
 * that map so callers cannot change it.
 */
package com.calnolio.lib.app_repository_imdb.service;

import com.calnolio.lib.app_repository_imdb.ide.BranchNode;
import com.calnolio.lib.app_repository_imdb.ide.RepositoryNode;
import com.calnolio.lib.app_repository_shared.NodeIDs;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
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

/**
 * This is {@link NodeMetaInfoService} for the repository module that makes the repository types
 * available for use.
 */
public class RepositoryNodeMetaInfoService implements NodeMetaInfoService {

    private final Map<NodeID, NodeMetaInfo> nodeMetaInfos = new HashMap<>();

    public RepositoryNodeMetaInfoService() {
        registerNodeMetaInfo(new DefaultNodeMetaInfo(
                NodeIDs.REPOSITORY,
                UIName.DE("Repository"),
                Symbol.DATABASE_GREEN,
                RepositoryNode::new,
                RepositoryNode::new,
                LicenseModule.POWER_IMPORT,
                Collections.emptyList(),
                FeaturePreviewKey.CALNOLIO_IDE));
        // Unlike the repository entry, the branch entry supplies null for the first factory and
        // BranchNode::new only for the second. It shares the repository's license module and
        // feature preview key.
        registerNodeMetaInfo(new DefaultNodeMetaInfo(
                NodeIDs.BRANCH,
                UIName.DE("Branch"),
                Symbol.DATABASE_YELLOW_COPY,
                null,
                BranchNode::new,
                LicenseModule.POWER_IMPORT,
                Collections.emptyList(),
                FeaturePreviewKey.CALNOLIO_IDE));
    }

    public boolean isDatabaseSpecific() {
        return false;
    }

    public String getNameSpace() {
        return "repository";
    }

    public Map<NodeID, NodeMetaInfo> getNodeMetaInfos() {
        return Collections.unmodifiableMap(nodeMetaInfos);
    }

    private void registerNodeMetaInfo(NodeMetaInfo nodeMetaInfo) {
        // Map.put returns the previous mapping, so a non-null result means two registrations used
        // the same node ID. The assertion catches that only when assertions are enabled; otherwise
        // the later info silently replaces the earlier one.
        NodeMetaInfo previousNodeMetaInfo = nodeMetaInfos.put(nodeMetaInfo.getNodeId(), nodeMetaInfo);
        assert previousNodeMetaInfo == null : "Pre-Existing type info for "
                + previousNodeMetaInfo.getNodeId() + ": " + nodeMetaInfo.getTypeName().translateToName();
    }

}
