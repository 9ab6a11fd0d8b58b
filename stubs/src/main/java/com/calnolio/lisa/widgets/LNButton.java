// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import javax.swing.JButton;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

public class LNButton extends JButton implements Usable {

    /** The stand-in has no art: a button without text shows its symbol's name. */
    public static LNButton createToolbarButton(Data text, Symbol symbol, Data toolTip) {
        LNButton button = new LNButton();
        button.setText(text.isNIL() ? symbol.toString() : text.toString());
        button.setToolTipText(toolTip.toString());
        return button;
    }

    @Override
    public void setUsable(boolean usable) {
        setEnabled(usable);
    }
}
