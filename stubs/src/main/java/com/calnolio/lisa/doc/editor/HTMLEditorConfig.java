// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.editor;

import java.util.Set;

import com.calnolio.lisa.doc.html.HTMLEditorElement;
import com.calnolio.lisa.ui.UIContext;

/** What an HTML editor offers. */
public interface HTMLEditorConfig {

    Set<HTMLEditorElement> getAvailableElementsToCreate();

    boolean shouldShowButtonsPanel();

    TextTemplate getTextTemplate(String templateName);

    TextTemplate showTextTemplateEditor(UIContext uiContext);
}
