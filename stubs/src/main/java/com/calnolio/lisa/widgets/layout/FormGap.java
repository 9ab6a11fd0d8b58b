// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.layout;

/** Vertical space in pixels. */
public enum FormGap {
    MINOR_GAP(2),
    DEFAULT_GAP(5),
    BLOCK_GAP(12);

    final int pixels;

    FormGap(int pixels) {
        this.pixels = pixels;
    }
}
