// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.listeditor;

import java.util.List;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.table.LNTableCellType;

/** The rows of a list editor are the list under a key of a panel model. */
public abstract class AbstractPanelModelListEditorModel<T> extends AbstractListEditorModel<T> {

    private final PanelModel panelModel;
    private final String key;

    protected AbstractPanelModelListEditorModel(PanelModel panelModel, int masterColumn, LNTableCellType cellType, String key) {
        super(masterColumn, cellType);
        this.panelModel = panelModel;
        this.key = key;
        panelModel.getPropertyChangeFacade().addPropertyChangeListener(key, e -> super.fireModelChanged());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<T> getList() {
        return (List<T>) panelModel.get(key);
    }

    @Override
    protected void fireModelChanged() {
        panelModel.firePropertyChange(key);
    }
}
