// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A milestone of a book's tasks. */
public class MilestoneElement extends AbstractDOMNode implements HttpOutputTaxonomyNode {

    /** Whether rules assigned to it ("keyMilestone") must hold once the IC data are collected. */
    public boolean isICMilestone() {
        return property("keyICMilestone", false);
    }
}
