// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import javax.swing.JTextArea;

import ln.base_data.Data;

/** A label whose text wraps. */
public class MultiLineLabel extends JTextArea {

    public MultiLineLabel(Data text) {
        super(String.valueOf(text));
        setEditable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
    }
    /** The label takes the width it is given instead of the width of its text. */
    public void setFakePreferredSize(boolean width, boolean height) {
        setColumns(width ? 1 : 0);
    }
}
