// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.SelectionField;

/** Picks a user or a user group; a pick the validator refuses is not taken. */
public class UserSelectionField extends SelectionField<Object> {

    @FunctionalInterface
    public interface Validator {
        void validate(Object value) throws SelectionException;
    }

    private UserSelectionFieldConfig config;
    private Validator validator;

    public void initSelectionField(UserSelectionFieldConfig config, Validator validator) {
        this.config = config;
        this.validator = validator;
    }

    @Override
    public void setSelectedItem(Object item) {
        try {
            if (validator != null && item != null) {
                validator.validate(item);
            }
            super.setSelectedItem(item);
        } catch (SelectionException e) {
            // refused: the selection stays
        }
    }
}
