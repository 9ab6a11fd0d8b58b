// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.ui;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.ui_x.XWindow;

/** Where a user action runs: its container. */
public interface UIContext {

    UIContainer getUiContainer();

    /** Never null: without a shown window, one at (0, 0). */
    default XWindow getXWindow() {
        return () -> LNSwingUtilities.windowOf(getUiContainer());
    }

    default void navigateTo(NavigationPoint point) {
        getUiContainer().navigateTo(point);
    }

    /** The user's view settings. */
    default com.calnolio.lisa.application.viewconfig.AppFrameViewConfig getAppFrameViewConfig() {
        return com.calnolio.lisa.application.viewconfig.AppFrameViewConfig.current();
    }
}
