// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** Holds the milestone folders of a taxonomy; the collect folder comes with it. */
public class MilestoneRootElement extends AbstractDOMNode implements HttpOutputTaxonomyNode {

    public MilestoneRootElement() {
        addChild(null, new CollectMilestoneFolderElement());
    }

    public CollectMilestoneFolderElement getCollectFolder() {
        return getChildByClassType(CollectMilestoneFolderElement.class);
    }
}
