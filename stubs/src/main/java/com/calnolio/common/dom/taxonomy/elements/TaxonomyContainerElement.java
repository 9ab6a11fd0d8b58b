// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A container (page, section) of a taxonomy. */
public class TaxonomyContainerElement extends AbstractDOMNode implements HttpOutputTaxonomyNode {

    public boolean isDrillDownActivated() {
        return property("keyDrillDown", false);
    }

    @Override
    public void fillHTTPOutputMap(java.util.Map<String, String> httpOutputMap) {
        putHttpOutput(httpOutputMap, "DrillDown", isDrillDownActivated() ? com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum.ACTIVATED
                : com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum.DEACTIVATED);
    }
}
