// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.client.user;

import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import ln.imdb.IMDB;

/** Picks a user of the database (the stand-in has no user groups); a pick the validator refuses is not taken. */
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
        try {
            for (User user : IMDB.current().read(UserModel::getUsers)) {
                addItem(user.createIdentifiableView());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
