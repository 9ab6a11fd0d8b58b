// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.EmbeddedHTMLEditor;
import com.calnolio.lisa.doc.editor.ReadOnlyHTMLEditorConfig;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;

/** Shows a description document in an HTML editor. */
public class DescriptionPanel extends JPanel {

    private final EmbeddedHTMLEditor editor;

    public DescriptionPanel(UIContext context, MediaDocument description) {
        super(new BorderLayout());
        SimpleMediaDocumentSource source = new SimpleMediaDocumentSource();
        source.setMediaDocument(description == null ? new MediaDocument() : description);
        editor = new EmbeddedHTMLEditor(context, source, new ReadOnlyHTMLEditorConfig());
        add(editor, BorderLayout.CENTER);
    }

    public EmbeddedHTMLEditor getDescriptionHTMLEditor() {
        return editor;
    }
}
