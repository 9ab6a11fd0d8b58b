// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.selection;

/** Where a selection field keeps what is selected. */
public interface SelectionModel {

    Object getSelection();

    void setSelection(Object selection);
}
