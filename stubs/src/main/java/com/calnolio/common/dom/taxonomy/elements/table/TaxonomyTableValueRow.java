// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.table;

import java.io.Serializable;

/** A row of values of a table. */
public class TaxonomyTableValueRow implements Serializable {
}
