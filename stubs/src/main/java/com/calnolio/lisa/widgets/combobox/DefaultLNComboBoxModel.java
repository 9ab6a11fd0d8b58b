// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.DefaultComboBoxModel;
import java.util.List;

import com.calnolio.lisa.beans.PropertyChangeFacade;

public class DefaultLNComboBoxModel<E> extends DefaultComboBoxModel<E> implements LNComboBoxModel<E> {

    public DefaultLNComboBoxModel(E[] items) {
        super(items);
    }

    private final PropertyChangeFacade propertyChangeFacade = new PropertyChangeFacade(this);

    public DefaultLNComboBoxModel() {
    }

    public DefaultLNComboBoxModel(List<E> items) {
        setItemList(items);
    }

    /** Tells "selectionChanged" after each new selection. */
    public PropertyChangeFacade getPropertyChangeFacade() {
        return propertyChangeFacade;
    }

    @Override
    public void setSelectedItem(Object item) {
        Object old = getSelectedItem();
        super.setSelectedItem(item);
        if (propertyChangeFacade != null) {
            propertyChangeFacade.firePropertyChange("selectionChanged", old, item);
        }
    }

    /** New entries; the selection stays where it is one of them, else the first is chosen. */
    public void setItemList(List<E> items) {
        Object selected = getSelectedItem();
        removeAllElements();
        addAll(items);
        setSelectedItem(selected != null && items.contains(selected) ? selected : items.isEmpty() ? null : items.get(0));
    }
}
