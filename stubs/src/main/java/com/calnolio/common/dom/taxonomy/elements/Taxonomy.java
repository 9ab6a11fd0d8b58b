// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMRootNode;

/** The report structure: containers, concepts, cubes, tables, dimensions and reconciliations. */
public class Taxonomy extends AbstractDOMRootNode<Taxonomy> {
}
