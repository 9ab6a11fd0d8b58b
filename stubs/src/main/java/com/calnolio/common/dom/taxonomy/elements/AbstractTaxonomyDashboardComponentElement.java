// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;

/** A taxonomy node shown as a dashboard component: a concept, table or cube. */
public abstract class AbstractTaxonomyDashboardComponentElement extends AbstractDOMNode implements DashboardComponentElement, HttpOutputTaxonomyNode {
}
