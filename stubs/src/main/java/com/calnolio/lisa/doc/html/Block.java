// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.html;

/** A part of a media document that writes itself as HTML. */
public interface Block {

    void appendHTML(StringBuilder html);
}
