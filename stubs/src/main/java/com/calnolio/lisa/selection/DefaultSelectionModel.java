// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.selection;

/** Keeps the selection itself. */
public class DefaultSelectionModel implements SelectionModel {

    private Object selection;

    @Override
    public Object getSelection() {
        return selection;
    }

    @Override
    public void setSelection(Object selection) {
        this.selection = selection;
    }
}
