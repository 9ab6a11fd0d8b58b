// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;

/** A formatted text document; the stand-in keeps its paragraphs as texts. */
public class MediaDocument implements Serializable {

    private final List<Data> paragraphs = new ArrayList<>();

    public MediaDocument() {
    }

    public MediaDocument(List<Data> paragraphs) {
        this.paragraphs.addAll(paragraphs);
    }

    public List<Data> getParagraphs() {
        return paragraphs;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaDocument && ((MediaDocument) o).paragraphs.equals(paragraphs);
    }

    @Override
    public int hashCode() {
        return paragraphs.hashCode();
    }
}
