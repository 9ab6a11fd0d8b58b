// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model;

import com.calnolio.sarah.database.model.util.HierarchyElement;

import ln.base_data.uri.URIPath;

public final class IdentifiableUtil {

    private IdentifiableUtil() {
    }

    /** The element's path in the model tree. */
    public static URIPath getURIPath(HierarchyElement element) {
        StringBuilder path = new StringBuilder();
        for (HierarchyElement e = element; e != null; e = e.getParent()) {
            path.insert(0, "/" + e.getNameAsString());
        }
        return URIPath.valueOf(path.toString());
    }
}
