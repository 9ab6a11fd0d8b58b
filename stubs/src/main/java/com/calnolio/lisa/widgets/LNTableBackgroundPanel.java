// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets;

import java.awt.LayoutManager;

/** The panel behind a table, coloured as the table. */
public class LNTableBackgroundPanel extends LNPanel implements Usable {

    public LNTableBackgroundPanel(LayoutManager layout) {
        setLayout(layout);
    }

    @Override
    public void setUsable(boolean usable) {
        setEnabled(usable);
    }
}
