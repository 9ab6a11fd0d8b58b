// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.embedded;

/** An image stored in the model: its file name and checksum. */
public class MediaDocumentImage extends AbstractMediaDocumentImage {

    private final String modelFileName;
    private final String checksum;

    public MediaDocumentImage(String modelFileName, String checksum) {
        this.modelFileName = modelFileName;
        this.checksum = checksum;
    }

    public String getModelFileName() {
        return modelFileName;
    }

    public String getChecksum() {
        return checksum;
    }
}
