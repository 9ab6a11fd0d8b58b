// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.nodetype;

import java.util.Collection;
import java.util.function.Function;
import java.util.function.Supplier;

import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.sarah.database.model.tree.Node;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;

/** A node type with how to create a node of it and how to read one from the model XML. */
public class DefaultNodeMetaInfo implements NodeMetaInfo {

    private final NodeID nodeId;
    private final UIName typeName;
    private final Symbol symbol;
    private final Supplier<? extends Node> creator;
    private final Function<LNElement, ? extends Node> xmlCreator;
    private final LicenseModule licenseModule;
    private final Collection<?> extensions;
    private final FeaturePreviewKey featurePreviewKey;

    public DefaultNodeMetaInfo(NodeID nodeId, UIName typeName, Symbol symbol, Supplier<? extends Node> creator,
            Function<LNElement, ? extends Node> xmlCreator, LicenseModule licenseModule, Collection<?> extensions,
            FeaturePreviewKey featurePreviewKey) {
        this.nodeId = nodeId;
        this.typeName = typeName;
        this.symbol = symbol;
        this.creator = creator;
        this.xmlCreator = xmlCreator;
        this.licenseModule = licenseModule;
        this.extensions = extensions;
        this.featurePreviewKey = featurePreviewKey;
    }

    public DefaultNodeMetaInfo(NodeID nodeId, UIName typeName, Symbol symbol, Supplier<? extends Node> creator,
            Function<LNElement, ? extends Node> xmlCreator, LicenseModule licenseModule) {
        this(nodeId, typeName, symbol, creator, xmlCreator, licenseModule, java.util.List.of(), null);
    }

    @Override
    public NodeID getNodeId() {
        return nodeId;
    }

    @Override
    public UIName getTypeName() {
        return typeName;
    }

    @Override
    public Symbol getSymbol() {
        return symbol;
    }

    @Override
    public Node createNode() {
        return creator.get();
    }

    @Override
    public Node createNode(LNElement element) {
        return xmlCreator.apply(element);
    }
}
