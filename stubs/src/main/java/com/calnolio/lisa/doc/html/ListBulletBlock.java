// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

import ln.base_data.Data;

/** One entry of a list. */
public class ListBulletBlock implements MediaBlock {

    private final String text;

    public ListBulletBlock(Data text) {
        this.text = String.valueOf(text);
    }

    public ListBulletBlock(String text) {
        this.text = text;
    }

    @Override
    public void appendHTML(StringBuilder html) {
        html.append("<li>").append(MediaDocument.escape(text)).append("</li>");
    }
}
