// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.layout;

import java.awt.GridBagConstraints;

/** Where a component sits in its cell and whether it fills it. */
public enum FormAlignment {
    LABEL_WEST(GridBagConstraints.WEST, GridBagConstraints.NONE),
    WEST(GridBagConstraints.WEST, GridBagConstraints.NONE),
    EAST(GridBagConstraints.EAST, GridBagConstraints.NONE),
    CENTER(GridBagConstraints.CENTER, GridBagConstraints.NONE),
    NORTHWEST(GridBagConstraints.NORTHWEST, GridBagConstraints.NONE),
    HORIZONTAL_FILL(GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL),
    BOTH_FILL(GridBagConstraints.CENTER, GridBagConstraints.BOTH);

    final int anchor;
    final int fill;

    FormAlignment(int anchor, int fill) {
        this.anchor = anchor;
        this.fill = fill;
    }
}
