// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.util.Iterator;
import java.util.Set;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.summa.servlet.web.action.LNActionException;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import ln.base_data.i18n.UIText;
import ln.base_data.text.NameData;

/** The structure IO of the users: rows name them by OID or by "Name" (the login name). */
public class UserElementHandler extends ElementHandler<User> {

    public UserElementHandler(Set<String> additionalColumnsForOutput) {
        super(additionalColumnsForOutput);
    }

    @Override
    public String getCategory() {
        return "User";
    }

    @Override
    protected Iterator<? extends Identifiable> getAllIdentifiables() {
        return UserModel.getUsers().iterator();
    }

    @Override
    protected NameData getNameOf(Identifiable element) {
        return element instanceof User ? ((User) element).getUserName() : null;
    }

    @Override
    protected User checkAccessibility(Identifiable element, boolean forWriting) throws LNActionException {
        if (!(element instanceof User)) {
            throw LNActionException.createInternalError(UIText.textDE("Das Objekt mit der OID '%1' ist kein Benutzer!").param("%1", element.getObjectID()).build());
        }
        return (User) element;
    }
}
