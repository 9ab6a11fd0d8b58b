// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.editor;

import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.ui.UIContext;

/** An HTML editor whose document can be edited. */
public class EditableHTMLEditor extends EmbeddedHTMLEditor {

    public EditableHTMLEditor(UIContext context, MediaDocumentSource source, HTMLEditorConfig config) {
        super(context, source, config);
    }
}
