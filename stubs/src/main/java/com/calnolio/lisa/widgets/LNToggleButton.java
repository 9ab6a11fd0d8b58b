// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import javax.swing.JToggleButton;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/** A button that stays pressed until pressed again. */
public class LNToggleButton extends JToggleButton implements Usable {

    public static LNToggleButton createToolbarToggleButton(Data text, Symbol symbol, Data toolTip) {
        return LNButton.toolbarButton(new LNToggleButton(), text, symbol, toolTip);
    }

    @Override
    public void setUsable(boolean usable) {
        setEnabled(usable);
    }
}
