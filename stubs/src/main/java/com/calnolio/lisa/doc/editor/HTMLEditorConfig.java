// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.editor;

import java.util.Set;

import com.calnolio.lisa.ui.UIContext;

/** What an HTML editor offers. */
public interface HTMLEditorConfig extends com.calnolio.lisa.doc.FileAvailabilityScope {

    /** What the HTML editor can insert. */
    enum HTMLEditorElement {
        PARAGRAPH, TABLE, LIST, IMAGE, FILE, LINK, TEXT_TEMPLATE, DOT, TODO
    }

    Set<HTMLEditorElement> getAvailableElementsToCreate();

    boolean shouldShowButtonsPanel();

    TextTemplate getTextTemplate(String templateName);

    TextTemplate showTextTemplateEditor(UIContext uiContext);

    default FileAvailability getMediaDocumentFileAvailability() {
        return FileAvailability.NO;
    }

    default byte getMediaDocumentIconAvailableType() {
        return 0;
    }

    default boolean isParagraphStylesAvailable() {
        return true;
    }

    default boolean isEditDocumentPropertiesAvailableInToolbar() {
        return true;
    }

    default boolean isOnlineHelpAvailableInToolbar() {
        return true;
    }

    default boolean isConvertActionsAvailable() {
        return true;
    }

    default boolean isAddPageBreakActionsAvailable() {
        return true;
    }

    default boolean isSelectBlockActionsAvailable() {
        return true;
    }
}
