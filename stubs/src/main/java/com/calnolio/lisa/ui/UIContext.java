// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.ui;

import com.calnolio.lisa.applicationframe.UIContainer;

/** Where a user action runs: its container. */
public interface UIContext {

    UIContainer getUiContainer();
}
