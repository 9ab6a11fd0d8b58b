// Stand-in for the host platform: only what this project calls.
package com.calnolio.user.database.model;

import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;

import ln.base_data.text.Name;
import ln.imdb.persistent.DefaultPersistentObject;

public class User extends DefaultPersistentObject implements PersistentListenerSubject, com.calnolio.identifiable.database.model.Identifiable {

    private final Name name;

    User(Name name) {
        this.name = name;
    }

    public Name getName() {
        return name;
    }

    /** The login name. */
    public Name getUserName() {
        return name;
    }

    /** The user's e-mail address; the stand-in's users have none. */
    public String getEmail() {
        return null;
    }

    public com.calnolio.user.shared.datamodel.UserTreeDataNode createIdentifiableView() {
        return new com.calnolio.user.shared.datamodel.UserTreeDataNode(getObjectID(), name, User.class.getName(), ln.base_data.uri.URIPath.NIL);
    }

    public ln.base_data.text.NameData getNameData() {
        return name;
    }
}
