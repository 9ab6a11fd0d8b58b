// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

/** The kinds of value changes told to listeners. */
public abstract class AbstractInstanceDocumentValueEditorModel {

    public static final int VALUE_CHANGED = 1;
    public static final int SUB_ENTRY_CHANGED = 2;

    private AbstractInstanceDocumentValueEditorModel() {
    }
}
