// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.listeditor;

/** The rows of a list editor. */
public interface ListEditorModel {

    /** Where a row moves. */
    enum MoveDirection {
        UP, DOWN
    }
}
