// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

/** A folder of table columns. */
public class TableColumnFolderElement extends AbstractDOMNode implements com.calnolio.common.dom.taxonomy.elements.HttpOutputTaxonomyNode {
}
