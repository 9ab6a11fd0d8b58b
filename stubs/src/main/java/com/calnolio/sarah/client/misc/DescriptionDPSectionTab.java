// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.misc;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.i18n.UIName;

/** The description tab: the media document under a key of the section model, edited while the panel is usable. */
public class DescriptionDPSectionTab extends DPSectionTab {

    private final String documentKey;
    private final JEditorPane pane = new JEditorPane("text/html", "");
    private DPSection section;

    public DescriptionDPSectionTab(String documentKey, String nameKey) {
        super(UIName.DE("Beschreibung"));
        this.documentKey = documentKey;
        pane.setEditable(false);
        // each typed change goes to the model, so the panel's save finds it without a focus change
        pane.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyReleased(java.awt.event.KeyEvent e) {
                if (pane.isEditable() && section != null) {
                    section.getDPSectionModel().set(documentKey, MediaDocument.ofHTML(pane.getText()));
                }
            }
        });
    }

    @Override
    public void setUsable(boolean usable) {
        super.setUsable(usable);
        pane.setEditable(usable);
    }

    @Override
    protected void initUI() {
        setLayout(new BorderLayout());
        add(new JScrollPane(pane), BorderLayout.CENTER);
    }

    @Override
    protected void initDPSection(DPSection section) {
        this.section = section;
        Object document = section.getDPSectionModel().get(documentKey);
        pane.setText(document instanceof MediaDocument ? ((MediaDocument) document).toHTML() : "");
    }
}
