// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.io.Serializable;

/** The value of a concept in an instance document. */
public interface InstanceDocumentValueEntry extends Serializable {

    /** No value is entered. */
    default boolean isEmpty() {
        return false;
    }
}
