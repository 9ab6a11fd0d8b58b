// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;

/** A document source with listeners, a link handler and the loading of embedded files and images. */
public abstract class AbstractMediaDocumentSource implements MediaDocumentSource, FileAvailabilityScope {

    /** Gives the bytes of an image. */
    public interface ImageSource {
        byte[] load();
    }


    private final List<Runnable> listeners = new ArrayList<>();
    private MediaDocumentSourceHyperlinkHandler hyperlinkHandler;

    public void setHyperlinkHandler(MediaDocumentSourceHyperlinkHandler handler) {
        this.hyperlinkHandler = handler;
    }

    public MediaDocumentSourceHyperlinkHandler getHyperlinkHandler() {
        return hyperlinkHandler;
    }

    public void addDocumentSourceListener(Runnable listener) {
        listeners.add(listener);
    }

    protected void fireDocumentSourceChanged() {
        listeners.forEach(Runnable::run);
    }

    public boolean isFatObjectsAllowed() {
        return false;
    }

    public abstract void loadAsynchronously(MediaDocumentFile file, java.io.File destinationFile, FileLoaderObserver loaderObserver);

    public abstract void loadAsynchronously(AbstractMediaDocumentImage image);

    protected void load(ImageSource source, AbstractMediaDocumentImage image) {
        image.setData(source.load());
    }

    public FileAvailability getMediaDocumentFileAvailability() {
        return FileAvailability.NO;
    }

    public byte getMediaDocumentIconAvailableType() {
        return 0;
    }
}
