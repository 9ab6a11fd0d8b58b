// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.listeditor;

import java.util.function.IntConsumer;

/** Told the row of a list editor that gets the focus, -1 for none. */
public interface ListEditorFocusedRowListener extends IntConsumer {

    void focusedRowChanged(int focusedRow);

    @Override
    default void accept(int focusedRow) {
        focusedRowChanged(focusedRow);
    }
}
