// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.editor;

import java.util.EnumSet;
import java.util.Set;

import com.calnolio.lisa.ui.UIContext;

/** An editor that only shows. */
public class ReadOnlyHTMLEditorConfig implements HTMLEditorConfig {

    @Override
    public Set<HTMLEditorElement> getAvailableElementsToCreate() {
        return EnumSet.noneOf(HTMLEditorElement.class);
    }

    @Override
    public boolean shouldShowButtonsPanel() {
        return false;
    }

    @Override
    public TextTemplate getTextTemplate(String templateName) {
        return null;
    }

    @Override
    public TextTemplate showTextTemplateEditor(UIContext uiContext) {
        return null;
    }
}
