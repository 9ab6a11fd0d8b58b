// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.util;

import javax.swing.AbstractButton;

import ln.base_data.Data;

/** A button whose text is given as data. */
public final class LocalizedTextAndToolTipSwingAbstractButton {

    private final AbstractButton button;

    public LocalizedTextAndToolTipSwingAbstractButton(AbstractButton button) {
        this.button = button;
    }

    public AbstractButton asAbstractButton() {
        return button;
    }

    public void setText(Data text) {
        button.setText(String.valueOf(text));
    }
}
