// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

/** Told when the IC data of a document is marked collected or open again. */
public interface InstanceDocumentICDataCollectedListener {

    void icDataCollectedChanged(boolean icDataCollected);
}
