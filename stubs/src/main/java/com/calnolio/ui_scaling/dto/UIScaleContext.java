// Stand-in for the host platform: only what this project calls.
package com.calnolio.ui_scaling.dto;

/** The scale factor of the user interface. */
public final class UIScaleContext {

    private final double scale;

    public UIScaleContext(double scale) {
        this.scale = scale;
    }
    public int scaleValue(int value) {
        return (int) Math.round(value * scale);
    }
}
