// Stand-in for the host platform: only what this project calls.
package com.calnolio.user.database.model;

import com.calnolio.sarah.server.session.SessionManager;

import ln.base_data.text.Name;
import ln.imdb.IMDB;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.txn.Transaction;

/** The users of the current database, by login name; the session's user is added on first need in a write transaction. */
public final class UserModel {

    private final PersistentMap<String, User> users = new PersistentHashMap<>();

    /** Null where the session's user is not yet known and the transaction only reads. */
    public static User currentUser() {
        IMDB imdb = IMDB.current();
        UserModel model = imdb.getRoot(UserModel.class);
        if (model == null) {
            model = new UserModel();
            imdb.setRoot(UserModel.class, model);
        }
        String login = SessionManager.currentSession().getUserName();
        User user = model.users.get(login);
        if (user == null && Transaction.current().isWriting()) {
            user = new User(Name.valueOf(login));
            model.users.put(login, user);
        }
        return user;
    }

    /** The users of the current database. */
    public static java.util.Collection<User> getUsers() {
        UserModel model = IMDB.current().getRoot(UserModel.class);
        return model == null ? java.util.List.of() : java.util.List.copyOf(model.users.values());
    }

    /** The user of the login name, null for none. */
    public User getUser(String login) {
        return users.get(login);
    }

    /** The user model of the current database. */
    public static UserModel current() {
        IMDB imdb = IMDB.current();
        synchronized (imdb) {
            UserModel model = imdb.getRoot(UserModel.class);
            if (model == null) {
                model = new UserModel();
                imdb.setRoot(UserModel.class, model);
            }
            return model;
        }
    }
}
