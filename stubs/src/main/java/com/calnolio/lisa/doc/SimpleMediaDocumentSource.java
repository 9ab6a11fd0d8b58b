// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc;

import com.calnolio.lisa.doc.embedded.AbstractMediaDocumentImage;
import com.calnolio.lisa.doc.embedded.FileLoaderObserver;
import com.calnolio.lisa.doc.embedded.MediaDocumentFile;
import com.calnolio.lisa.doc.html.MediaDocument;

/** A source that holds its document. */
public class SimpleMediaDocumentSource extends AbstractMediaDocumentSource {

    protected MediaDocument mediaDocument = new MediaDocument();

    public void setMediaDocument(MediaDocument document) {
        this.mediaDocument = document;
        fireDocumentSourceChanged();
        stateListeners.forEach(ChangeListener::documentChanged);
    }

    @Override
    public MediaDocument getMediaDocument() {
        return mediaDocument;
    }

    @Override
    public void changedByEditor(EditorCallback editorCallback) {
        if (editorCallback.isValid()) {
            mediaDocument = editorCallback.createMediaDocument(false);
        }
    }

    @Override
    public void loadAsynchronously(MediaDocumentFile file, java.io.File destinationFile, FileLoaderObserver loaderObserver) {
        loaderObserver.failed(new java.io.IOException("No files"));
    }

    @Override
    public void loadAsynchronously(AbstractMediaDocumentImage image) {
    }

    private final java.util.List<ChangeListener> stateListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final java.util.Map<String, java.util.Map<String, com.calnolio.lisa.doc.ParagraphStyle>> styleSheets = new java.util.HashMap<>();

    public void addStateListener(ChangeListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(ChangeListener listener) {
        stateListeners.remove(listener);
    }

    /** Builds the style sheets for the scale: the "editor" sheet with the normal, left and right aligned paragraphs. */
    public void updateStyleSheet(com.calnolio.ui_scaling.dto.UIScaleContext scaleContext) {
        java.util.Map<String, com.calnolio.lisa.doc.ParagraphStyle> editor = new java.util.LinkedHashMap<>();
        String[][] styles = {{ID_P_NORMAL, "Standard", "1"}, {"p_h_left", "Linksb\u00fcndig", "1"}, {"p_h_right", "Rechtsb\u00fcndig", "3"}};
        for (String[] style : styles) {
            com.calnolio.lisa.doc.ParagraphStyle paragraphStyle = new com.calnolio.lisa.doc.ParagraphStyle(ln.base_data.i18n.UIText.DE(style[1]), style[0], true, true, null);
            paragraphStyle.setHorizontalAlignment(Byte.parseByte(style[2]));
            editor.put(style[0], paragraphStyle);
        }
        styleSheets.put("editor", editor);
    }

    /** The style of the sheet with the id; null for none. */
    public com.calnolio.lisa.doc.ParagraphStyle getParagraphStyle(String sheet, String id) {
        if (styleSheets.isEmpty()) {
            updateStyleSheet(new com.calnolio.ui_scaling.dto.UIScaleContext(1.0));
        }
        return styleSheets.getOrDefault(sheet, java.util.Map.of()).get(id);
    }

    public void addParagraphStyle(String sheet, com.calnolio.lisa.doc.ParagraphStyle style) {
        styleSheets.computeIfAbsent(sheet, s -> new java.util.LinkedHashMap<>()).put(style.getId(), style);
    }

    /** The styles of the sheet as CSS. */
    public String getStyleSheetCSS(String sheet) {
        StringBuilder css = new StringBuilder();
        getParagraphStyle(sheet, ID_P_NORMAL);
        styleSheets.getOrDefault(sheet, java.util.Map.of()).values().forEach(style -> css.append(style.toCSS()).append('\n'));
        return css.toString();
    }
}
