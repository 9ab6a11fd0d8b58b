// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.doc.editor;

/** A text block the user can insert. */
public class TextTemplate {
}
