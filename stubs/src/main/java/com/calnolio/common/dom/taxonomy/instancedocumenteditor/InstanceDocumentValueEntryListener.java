// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

/** Told when a value of a document changes: the element (concept) id and the value's id. */
public interface InstanceDocumentValueEntryListener {

    void valueChanged(String elementID, ln.base_data.other.UUID valueID);
}
