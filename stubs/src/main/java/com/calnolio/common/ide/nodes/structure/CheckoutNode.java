// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes.structure;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.text.Identifier;

/** The root of a checkout of a repository: the project with the checked-out modules. */
public class CheckoutNode extends ProjectNode {

    /** A new, empty checkout node with the given name. */
    public static final Function<Identifier, IDENode> DEFAULT = name -> {
        Map<String, Data> properties = new HashMap<>();
        properties.put("elementID", DataUtils.createUUID());
        IDENodeMetaInfo.NODE_ID_CHECKOUT_NODE.fillPropertiesMap(properties, "metaInfoID");
        properties.put("name", name);
        properties.put("childrenList", ReadableDataList.valueOf(IList.of()));
        return new CheckoutNode(properties);
    };

    public CheckoutNode(Map<String, Data> properties) {
        super(properties);
    }

    /** The modules now in the checkout count as the ones it was checked out with. */
    public void resetOriginalModules() {
        java.util.List<ln.base_data.other.UUID> modules = new java.util.ArrayList<>();
        getChildren().stream().filter(ModuleNode.class::isInstance).forEach(module -> modules.add(module.getUUID()));
        getProperties().put("checkoutOriginalModules", ReadableDataList.valueOf(IList.ofAll(modules)));
    }
}
