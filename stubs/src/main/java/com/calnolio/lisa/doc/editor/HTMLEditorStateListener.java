// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.editor;

/** Told when the editor's content or selection changed. */
public interface HTMLEditorStateListener {

    void stateChanged(HTMLEditor editor);
}
