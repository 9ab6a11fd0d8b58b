// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.tabbedpane;

/** The tabbed pane of a section. */
public final class LNTabbedSectionPane {

    private LNTabbedSectionPane() {
    }

    public static LNTabbedPane createForSection(DefaultLNTabbedPaneModel model, int style) {
        return new LNTabbedPane(model, style);
    }
}
