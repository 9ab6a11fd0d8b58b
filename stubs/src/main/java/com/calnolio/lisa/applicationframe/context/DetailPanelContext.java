// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.context;

import java.awt.Component;

import com.calnolio.lisa.ui.UIContext;

/** Where a detail panel runs: the explorer node it shows and the panel. */
public interface DetailPanelContext<T> extends UIContext {

    T getCurrentExplorerNode();

    Component getDetailPanel();
}
