// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.embedded;

/** A file attached to a document, stored in the model. */
public class MediaDocumentFile {

    private final String modelFileName;
    private final String originalFileName;
    private final long originalFileSize;

    public MediaDocumentFile(String modelFileName, String originalFileName, long originalFileSize) {
        this.modelFileName = modelFileName;
        this.originalFileName = originalFileName;
        this.originalFileSize = originalFileSize;
    }

    public String getModelFileName() {
        return modelFileName;
    }

    public String getOriginalFileName() {
        return originalFileName;
    }

    public long getOriginalFileSize() {
        return originalFileSize;
    }
}
