// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.selection;

import com.calnolio.lisa.panelwidgets.PanelModel;

/** Keeps the selection as a value of a panel model. */
public class PanelSelectionModel implements SelectionModel {

    private final PanelModel model;
    private final String key;

    public PanelSelectionModel(PanelModel model, String key) {
        this.model = model;
        this.key = key;
    }

    @Override
    public Object getSelection() {
        return model.get(key);
    }

    @Override
    public void setSelection(Object selection) {
        model.set(key, selection);
    }
}
