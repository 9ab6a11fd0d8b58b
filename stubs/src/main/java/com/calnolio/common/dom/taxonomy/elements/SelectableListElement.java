// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

/** An element of a list that a value may select, usable in all or in some instance documents. */
public interface SelectableListElement extends InstanceDocumentConfigurationHolder {

    String getIdentifier();

    ln.base_data.other.UUID getElementID();
}
