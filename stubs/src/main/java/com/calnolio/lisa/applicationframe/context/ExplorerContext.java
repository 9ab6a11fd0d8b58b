// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.context;

import com.calnolio.lisa.ui.UIContext;

/** Where an explorer runs: its container and the node it shows. */
public interface ExplorerContext extends UIContext {

    Object getCurrentExplorerNode();
}
