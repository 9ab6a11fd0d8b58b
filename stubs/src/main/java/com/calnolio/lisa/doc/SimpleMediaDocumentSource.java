// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc;

import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaDocument;

/** A source that holds its document. */
public class SimpleMediaDocumentSource extends AbstractMediaDocumentSource {

    private MediaDocument document;

    public void setMediaDocument(MediaDocument document) {
        this.document = document;
        fireDocumentSourceChanged();
    }

    @Override
    public MediaDocument getMediaDocument() {
        return document;
    }

    @Override
    public void changedByEditor(EditorCallback editorCallback) {
        if (editorCallback.isValid()) {
            document = editorCallback.createMediaDocument(false);
        }
    }

    @Override
    public void loadAsynchronously(MediaDocumentFile file, java.io.File destinationFile, FileLoaderObserver loaderObserver) {
        loaderObserver.failed(new java.io.IOException("No files"));
    }

    @Override
    public void loadAsynchronously(AbstractMediaDocumentImage image) {
    }
}
