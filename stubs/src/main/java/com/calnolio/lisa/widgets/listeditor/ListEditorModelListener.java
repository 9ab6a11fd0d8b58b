// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.listeditor;

public interface ListEditorModelListener {

    void modelChanged();

    void columnValueChanged(int column);
}
