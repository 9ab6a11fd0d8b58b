// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.editor;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

import com.calnolio.lisa.doc.AbstractMediaDocumentSource;
import com.calnolio.lisa.doc.MediaDocumentSource;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.Usable;

/** Shows the document of a source as HTML; editable, it hands the edited text back to the source when it loses the focus or is removed. */
public class EmbeddedHTMLEditor extends JPanel implements Usable {

    private final UIContext context;
    private final MediaDocumentSource source;
    private final HTMLEditor pane = new HTMLEditor();
    private final boolean editable;
    private String shownText;
    private boolean showing;

    public EmbeddedHTMLEditor(UIContext context, MediaDocumentSource source, HTMLEditorConfig config) {
        super(new BorderLayout());
        this.context = context;
        this.source = source;
        this.editable = !(config instanceof ReadOnlyHTMLEditorConfig);
        add(pane, BorderLayout.CENTER);
        pane.setEditable(false);
        show(source.getMediaDocument());
        if (source instanceof AbstractMediaDocumentSource) {
            AbstractMediaDocumentSource documentSource = (AbstractMediaDocumentSource) source;
            documentSource.addDocumentSourceListener(() -> show(source.getMediaDocument()));
            pane.addHyperlinkListener(e -> {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && documentSource.getHyperlinkHandler() != null) {
                    documentSource.getHyperlinkHandler().handleHyperlink(context, e.getDescription());
                }
            });
        }
        // a typed change reaches the source at once: the editor's state listeners read the text from there
        pane.addHTMLEditorStateListener(editor -> {
            if (!showing) {
                handBack();
            }
        });
        pane.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(java.awt.event.FocusEvent e) {
                handBack();
            }
        });
    }

    private void handBack() {
        if (pane.isEditable()) {
            source.changedByEditor(new MediaDocumentSource.EditorCallback() {
                @Override
                public boolean isValid() {
                    return true;
                }

                @Override
                public MediaDocument createMediaDocument(boolean copy) {
                    return MediaDocument.ofHTML(pane.getText());
                }
            });
        }
    }

    /** A closed dialog hands a changed text back too: its OK reads the source before the focus-lost event arrives. */
    @Override
    public void removeNotify() {
        if (!pane.getText().equals(shownText)) {
            handBack();
        }
        super.removeNotify();
    }

    private void show(MediaDocument document) {
        if (source instanceof com.calnolio.lisa.doc.SimpleMediaDocumentSource && pane.getEditorKit() instanceof javax.swing.text.html.HTMLEditorKit) {
            ((javax.swing.text.html.HTMLEditorKit) pane.getEditorKit()).getStyleSheet()
                    .addRule(((com.calnolio.lisa.doc.SimpleMediaDocumentSource) source).getStyleSheetCSS("editor"));
        }
        showing = true;
        pane.setText(document == null ? "" : document.toHTML());
        showing = false;
        shownText = pane.getText();
    }

    @Override
    public void setUsable(boolean usable) {
        pane.setEditable(editable && usable);
    }

    public HTMLEditor getHTMLEditor() {
        return pane;
    }

    /** Whether the preferred size follows the content (the host's look only). */
    public void setFakePreferredSize(boolean width, boolean height) {
    }

    /** The size of one line of text. */
    public ln.ui_data.geom.Size getFirstLineSize() {
        java.awt.FontMetrics metrics = pane.getFontMetrics(pane.getFont());
        return ln.ui_data.geom.Size.valueOf(metrics.stringWidth("M"), metrics.getHeight());
    }
}
