// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.embedded;

/** An image in a document; its bytes once loaded. */
public abstract class AbstractMediaDocumentImage {

    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
