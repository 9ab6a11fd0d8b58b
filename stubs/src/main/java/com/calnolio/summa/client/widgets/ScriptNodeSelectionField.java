// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.widgets;

import java.beans.PropertyChangeListener;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.combobox.SelectionField;

/**
 * Picks a script node for a key of a panel model. The stand-in offers no script tree to browse: the field shows
 * the script node the model holds (or none) and writes a choice back to the model.
 */
public class ScriptNodeSelectionField extends SelectionField<IdentifiableView> {

    private PanelModel model;
    private String key;
    private final PropertyChangeListener modelListener = e -> showModelValue();

    public ScriptNodeSelectionField() {
        addActionListener(e -> {
            if (model != null && getSelectedItem() != model.get(key)) {
                model.set(key, getSelectedItem());
            }
        });
    }

    public void initSelectionField(PanelModel model, String key) {
        this.model = model;
        this.key = key;
        showModelValue();
    }

    @Override
    public void activate() {
        if (model != null) {
            model.getPropertyChangeFacade().addPropertyChangeListener(key, modelListener);
            showModelValue();
        }
    }

    @Override
    public void deactivate() {
        if (model != null) {
            model.getPropertyChangeFacade().removePropertyChangeListener(key, modelListener);
        }
    }

    private void showModelValue() {
        IdentifiableView value = (IdentifiableView) model.get(key);
        removeAllItems();
        addItem(null);
        if (value != null) {
            addItem(value);
        }
        setSelectedItem(value);
    }
}
