// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.ide.io;

import java.io.Serializable;

import com.calnolio.common.ide.RevisionID;

/** A revision's tree as checked out. */
public class IDECheckout implements Serializable {

    private final RevisionID revision;
    private final IDESerializedTree serializedTree;

    public IDECheckout(RevisionID revision, IDESerializedTree serializedTree) {
        this.revision = revision;
        this.serializedTree = serializedTree;
    }

    public RevisionID getRevision() {
        return revision;
    }

    public IDESerializedTree getSerializedTree() {
        return serializedTree;
    }
}
