// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import javax.swing.JLabel;

import ln.base_data.i18n.UIText;

public class LNLabel extends JLabel {

    private LNLabel(String text) {
        super(text);
    }

    public static LNLabel createCaption(UIText text) {
        return new LNLabel(text.toString());
    }
}
