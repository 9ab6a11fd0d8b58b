// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import javax.swing.JToggleButton;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/** A button that stays pressed until pressed again. */
public class LNToggleButton extends JToggleButton implements Usable {

    /** The stand-in has no art: a button without text shows its symbol's name. */
    public static LNToggleButton createToolbarToggleButton(Data text, Symbol symbol, Data toolTip) {
        LNToggleButton button = new LNToggleButton();
        button.setText(text.isNIL() ? symbol.toString() : text.toString());
        button.setToolTipText(toolTip.toString());
        return button;
    }

    @Override
    public void setUsable(boolean usable) {
        setEnabled(usable);
    }
}
