// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.editor;

import java.util.Set;

import com.calnolio.lisa.ui.UIContext;

/** What an HTML editor offers. */
public interface HTMLEditorConfig {

    /** What the HTML editor can insert. */
    enum HTMLEditorElement {
        PARAGRAPH, TABLE, LIST, IMAGE, FILE, LINK, TEXT_TEMPLATE, DOT, TODO
    }

    Set<HTMLEditorElement> getAvailableElementsToCreate();

    boolean shouldShowButtonsPanel();

    TextTemplate getTextTemplate(String templateName);

    TextTemplate showTextTemplateEditor(UIContext uiContext);
}
