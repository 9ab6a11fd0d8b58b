// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import java.io.Serializable;

/** Names a cell of a table of an instance document. */
public class TableKey implements Serializable {
}
