// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.listeditor;

/** Maps the rows of a list editor's view to the rows of its model. */
public interface ViewModelIndexHandler {

    int getModelRowIndex(int viewRowIndex);

    int getViewRowIndex(int modelRowIndex);
}
