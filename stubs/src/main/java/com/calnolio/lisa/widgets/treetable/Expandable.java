// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.treetable;

/** A tree whose levels can be opened and closed. */
public interface Expandable {

    void expandAll();

    void collapseAll();

    /** Opens every shown row that has children. */
    void expandNextLevel();

    /** Closes the deepest open level. */
    void collapseToCurrentLevel();
}
