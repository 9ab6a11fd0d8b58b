// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.nodes.util;

import java.util.Map;

import ln.base_data.Data;
import ln.modeling.node.NodeID;

public final class IDENodeHelper {

    private IDENodeHelper() {
    }

    /** Reads back what NodeID.fillPropertiesMap stored; null where the key is missing. */
    public static NodeID initByPropertiesMap(Map<String, ? extends Data> properties, String key) {
        Data value = properties.get(key);
        if (value == null || value.isNIL()) {
            return null;
        }
        String text = value.toString();
        int colon = text.lastIndexOf(':');
        return NodeID.valueOf(text.substring(0, colon), Integer.parseInt(text.substring(colon + 1)));
    }
}
