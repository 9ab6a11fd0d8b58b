// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.JComboBox;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import java.util.List;

/** Picks one entry of a list. */
public class ListSelectionField<E> extends SelectionField<E> {

    public ListSelectionField() {
    }

    @SuppressWarnings("unchecked")
    public ListSelectionField(List<E> items) {
        setModel(new DefaultComboBoxModel<>((E[]) items.toArray()));
    }

    public ListSelectionField(ComboBoxModel<E> model) {
        setModel(model);
    }

    @Override
    @SuppressWarnings("unchecked")
    public E getSelectedItem() {
        return (E) super.getSelectedItem();
    }

    /** The host starts and stops listening to the model here; Swing always listens. */
    public void activate() {
    }

    public void deactivate() {
    }
    public void setUsable(Boolean usable) {
        setUsable(usable.booleanValue());
    }

    /** Checks a choice before it is taken; a refused choice keeps the one before. */
    public interface Validator<E> {
        void validate(E choice) throws com.calnolio.lisa.selection.SelectionException;
    }

    private Validator<E> validator;

    public ListSelectionField(ComboBoxModel<E> model, Validator<E> validator) {
        this(model);
        this.validator = validator;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setSelectedItem(Object item) {
        if (validator != null && item != null) {
            try {
                validator.validate((E) item);
            } catch (com.calnolio.lisa.selection.SelectionException e) {
                com.calnolio.lisa.widgets.LNOptionPane.showErrorMessage(this, ln.base_data.text.Text.NIL, e.getDescription());
                return;
            }
        }
        super.setSelectedItem(item);
    }
}
