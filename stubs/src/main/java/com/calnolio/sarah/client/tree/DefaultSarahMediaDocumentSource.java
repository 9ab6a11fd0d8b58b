// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.tree;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.calnolio.lisa.doc.CharacterStyle;
import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.i18n.UIText;

/** The source of a document with the host's style sheets: "defaultPDF" holds the normal, strong and italic characters. */
public class DefaultSarahMediaDocumentSource extends SimpleMediaDocumentSource {

    private final Map<String, Map<String, CharacterStyle>> characterStyles = new HashMap<>();

    public DefaultSarahMediaDocumentSource(MediaDocument document) {
        this.mediaDocument = document;
        addCharacterStyle("defaultPDF", new CharacterStyle(UIText.DE("Standard"), "c_normal", null));
        CharacterStyle strong = new CharacterStyle(UIText.DE("Fett"), "c_strong", null);
        strong.setBold(true);
        addCharacterStyle("defaultPDF", strong);
        CharacterStyle italic = new CharacterStyle(UIText.DE("Kursiv"), "c_italic", null);
        italic.setItalic(true);
        addCharacterStyle("defaultPDF", italic);
    }

    public void addCharacterStyle(String sheet, CharacterStyle style) {
        characterStyles.computeIfAbsent(sheet, s -> new LinkedHashMap<>()).put(style.getId(), style);
    }

    /** The style of the sheet with the id; null for none. */
    public CharacterStyle getCharacterStyle(String sheet, String id) {
        return characterStyles.getOrDefault(sheet, Map.of()).get(id);
    }
}
