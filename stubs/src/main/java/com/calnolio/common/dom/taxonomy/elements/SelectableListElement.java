// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** A choice of a selection list. */
public interface SelectableListElement {

    ln.base_data.other.UUID getElementID();
}
