// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base.section;

/** How the explorer of a DOM section shows its tree. */
public interface DOMExplorerConfig {

    default int getColumnCount(com.calnolio.common.dom.base.DOMUIContext context) {
        return 1;
    }

    default int getColumnLabelRowCount() {
        return 0;
    }

    default Object getColumnLabel(int rowIndex, int columnIndex) {
        return null;
    }

    /** How many levels the tree opens at first. */
    default int getShowLevelNumber() {
        return 1;
    }

    default boolean isRootVisible(com.calnolio.common.dom.base.node.AbstractDOMNode root) {
        return true;
    }
}
