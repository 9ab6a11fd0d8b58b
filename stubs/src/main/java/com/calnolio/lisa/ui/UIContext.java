// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.ui;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;

import ln.ui_x.XWindow;

/** Where a user action runs: its container. */
public interface UIContext {

    UIContainer getUiContainer();

    default XWindow getXWindow() {
        return getUiContainer().getXWindowOrNull();
    }

    default void navigateTo(NavigationPoint point) {
        getUiContainer().navigateTo(point);
    }
}
