// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.editor;

import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.ui.UIContext;

/** An HTML editor whose document can be edited. */
public class EditableHTMLEditor extends EmbeddedHTMLEditor {

    public EditableHTMLEditor(UIContext context, MediaDocumentSource source, HTMLEditorConfig config) {
        super(context, source, config);
    }

    /** An editor whose key events first pass the parser; a null result consumes the key (the fourth argument is the host's look only). */
    public EditableHTMLEditor(UIContext context, MediaDocumentSource source, HTMLEditorConfig config, Object toolBar,
                              java.util.function.Function<java.awt.event.KeyEvent, java.awt.event.KeyEvent> keyParser) {
        this(context, source, config);
        getHTMLEditor().addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent e) {
                if (keyParser.apply(e) == null) {
                    e.consume();
                }
            }
        });
    }
}
