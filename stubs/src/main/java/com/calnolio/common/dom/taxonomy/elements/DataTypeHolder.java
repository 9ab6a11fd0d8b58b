// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** A node with a value that formulas and rules can refer to. */
public interface DataTypeHolder {
}
