// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.tree.nodetype;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.BiFunction;

import javax.swing.Action;

import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.shared.misc.NodeCreationConfig;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

/**
 * A node type as the client shows it: name, symbol, the user action that creates one, and the
 * host's metadata on it (the licence module it belongs to and the preview feature it needs).
 */
public final class NodeMetaInfo {

    private static Map<NodeID, NodeMetaInfo> all;

    private final NodeID nodeId;
    private final UIName typeName;
    private final Symbol symbol;
    private final BiFunction<UIContext, NodeCreationConfig, ? extends Action> userAction;
    private final LicenseModule licenseModule;

    private NodeMetaInfo(Builder builder) {
        nodeId = builder.nodeId;
        typeName = builder.typeName;
        symbol = builder.symbol;
        userAction = builder.userAction;
        licenseModule = builder.licenseModule;
    }

    public static Builder builder(NodeID nodeId) {
        return new Builder(nodeId);
    }

    /** Stand-in internal: the node types of every NodeMetaInfoService, loaded on first use. */
    public static synchronized Map<NodeID, NodeMetaInfo> getAll() {
        if (all == null) {
            Map<NodeID, NodeMetaInfo> infos = new LinkedHashMap<>();
            for (NodeMetaInfoService service : ServiceLoader.load(NodeMetaInfoService.class)) {
                infos.putAll(service.getNodeMetaInfos());
            }
            all = Collections.unmodifiableMap(infos);
        }
        return all;
    }

    public NodeID getNodeId() {
        return nodeId;
    }

    public UIName getTypeName() {
        return typeName;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public LicenseModule getLicenseModule() {
        return licenseModule;
    }

    /** The action that creates a node of this type as the configuration says; null for a type without one. */
    public Action createUserAction(UIContext context, NodeCreationConfig config) {
        return userAction == null ? null : userAction.apply(context, config);
    }

    public static final class Builder {

        private final NodeID nodeId;
        private UIName typeName = UIName.NIL;
        private Symbol symbol = Symbol.NIL;
        private BiFunction<UIContext, NodeCreationConfig, ? extends Action> userAction;
        private LicenseModule licenseModule;

        private Builder(NodeID nodeId) {
            this.nodeId = nodeId;
        }

        public Builder name(UIName name) {
            this.typeName = name;
            return this;
        }

        public Builder symbol(Symbol symbol) {
            this.symbol = symbol;
            return this;
        }

        public Builder userAction(BiFunction<UIContext, NodeCreationConfig, ? extends Action> userAction) {
            this.userAction = userAction;
            return this;
        }

        public Builder licenseModule(LicenseModule licenseModule) {
            this.licenseModule = licenseModule;
            return this;
        }

        public Builder requiredPreviewKey(FeaturePreviewKey previewKey) {
            return this;
        }

        /** Whether a node of the type can be created without a parent of the plug-in (host metadata). */
        public Builder isParentIndependent(boolean parentIndependent) {
            this.parentIndependent = parentIndependent;
            return this;
        }

        /** The type has no action that creates it. */
        public Builder noUserAction() {
            this.userAction = null;
            return this;
        }

        private boolean parentIndependent = true;

        public NodeMetaInfo build() {
            return new NodeMetaInfo(this);
        }
    }
}
