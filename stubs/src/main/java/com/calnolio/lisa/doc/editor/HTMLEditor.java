// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.editor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.calnolio.lisa.widgets.scroll.LNScrollPane;

/** The editing pane of an HTML editor; its state listeners hear each change of the text. */
public class HTMLEditor extends JEditorPane {

    private final List<HTMLEditorStateListener> listeners = new CopyOnWriteArrayList<>();

    public HTMLEditor() {
        super("text/html", "");
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                fireStateChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                fireStateChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                fireStateChanged();
            }
        });
        addPropertyChangeListener("document", e -> ((javax.swing.text.Document) e.getNewValue()).addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent event) {
                fireStateChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent event) {
                fireStateChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent event) {
                fireStateChanged();
            }
        }));
    }

    void fireStateChanged() {
        listeners.forEach(l -> l.stateChanged(this));
    }

    public void addHTMLEditorStateListener(HTMLEditorStateListener listener) {
        listeners.add(listener);
    }

    public void removeHTMLEditorStateListener(HTMLEditorStateListener listener) {
        listeners.remove(listener);
    }

    /** The scroll pane around the editor; null where it lies in none. */
    public LNScrollPane getScrollPane() {
        return (LNScrollPane) javax.swing.SwingUtilities.getAncestorOfClass(LNScrollPane.class, this);
    }
}
