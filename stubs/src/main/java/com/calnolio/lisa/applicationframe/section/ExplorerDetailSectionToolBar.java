// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.applicationframe.section;

import com.calnolio.lisa.applicationframe.toolbar.ToolBar;

/** The tool bar above an explorer with detail panel. */
public class ExplorerDetailSectionToolBar extends ToolBar {

    private final DefaultExplorerDetailSection section;

    public ExplorerDetailSectionToolBar(DefaultExplorerDetailSection section) {
        this.section = section;
    }

    public DefaultExplorerDetailSection getSection() {
        return section;
    }
}
