// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import java.io.Serializable;

/** A part of a media document that writes itself as HTML. */
public interface MediaBlock extends Serializable {

    void appendHTML(StringBuilder html);

    /** The texts of the block. */
    default java.util.List<TextContent> getContentChildren() {
        return java.util.List.of();
    }
}
