// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.panelwidgets;

import java.util.Objects;

import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;

/** A combo box model whose selection is a value of a panel model. */
public class PanelComboBoxModel<E> extends DefaultLNComboBoxModel<E> {

    public void setModelAndKey(PanelModel model, String key) {
        setSelectedItem(model.get(key));
        getPropertyChangeFacade().addPropertyChangeListener("selectionChanged", e -> {
            if (!Objects.equals(getSelectedItem(), model.get(key))) {
                model.set(key, getSelectedItem());
            }
        });
        model.getPropertyChangeFacade().addPropertyChangeListener(key, e -> {
            if (!Objects.equals(getSelectedItem(), e.getNewValue())) {
                setSelectedItem(e.getNewValue());
            }
        });
    }
    public void setItemList(E[] items) {
        setItemList(java.util.Arrays.asList(items));
    }
}
