// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A container (page, section) of a taxonomy. */
public class TaxonomyContainerElement extends AbstractDOMNode {

    public boolean isDrillDownActivated() {
        return property("keyDrillDown", false);
    }
}
