// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

/** What the HTML editor can insert. */
public enum HTMLEditorElement {
    PARAGRAPH, TABLE, LIST, IMAGE, FILE, LINK, TEXT_TEMPLATE, DOT, TODO
}
