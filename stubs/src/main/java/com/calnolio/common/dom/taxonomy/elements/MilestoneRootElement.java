// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** The milestones of a taxonomy; those of the data collection stand in its first child folder. */
public class MilestoneRootElement extends AbstractDOMNode {

    /** The folder of the collection milestones: the first child (this root where there is none). */
    public AbstractDOMNode getCollectFolder() {
        return getChildren().isEmpty() ? this : getChildren().get(0);
    }
}
