// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc;

import com.calnolio.lisa.doc.html.MediaDocument;

/** Where an HTML editor gets its document and tells its changes. */
public interface MediaDocumentSource {

    byte ID_C_NORMAL = 0;

    MediaDocument getMediaDocument();

    void changedByEditor(EditorCallback editorCallback);

    /** What the editor hands back: the edited document. */
    interface EditorCallback {
        boolean isValid();

        MediaDocument createMediaDocument(boolean copy);
    }

    String ID_P_NORMAL = "p";

    /** Told when the source's document changed. */
    interface ChangeListener {

        void documentChanged();
    }
}
