// Stand-in for the host platform: only what this project calls.
package com.calnolio.user.database.model;

import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;

import ln.base_data.text.Name;
import ln.imdb.persistent.DefaultPersistentObject;

public class User extends DefaultPersistentObject implements PersistentListenerSubject {

    private final Name name;

    User(Name name) {
        this.name = name;
    }

    public Name getName() {
        return name;
    }
}
