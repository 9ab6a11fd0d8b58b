// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A milestone: rules assigned to it ("keyMilestone") must hold by then. */
public class MilestoneElement extends AbstractDOMNode {

    public boolean isICMilestone() {
        return property("keyICMilestone", false);
    }
}
