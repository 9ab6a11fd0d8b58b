// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A folder whose children apply to the instance documents it is configured for. */
public class DimensionElementFolderElement extends AbstractDOMNode implements InstanceDocumentConfigurationHolder, HttpOutputTaxonomyNode {

    /** Whether the folder's elements get a sum. */
    public boolean isShowSum() {
        return property("keyShowSum", false);
    }

    @Override
    public void fillHTTPOutputMap(java.util.Map<String, String> httpOutputMap) {
        putHttpOutput(httpOutputMap, "DimensionDisplayTotal", isShowSum());
    }
}
