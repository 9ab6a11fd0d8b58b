// Stand-in for the host platform: only what this project calls.
package ln.imdb;

import com.calnolio.sarah.server.session.SessionManager;

import ln.imdb.locking.LockOwner;
import ln.imdb.txn.Transaction;

/** The write access of the running transaction; its locks belong to the session's user. */
public final class WriteAccess {

    private WriteAccess() {
    }

    public static WriteAccess current() {
        if (!Transaction.current().isWriting()) {
            throw new IllegalStateException("No write access in " + Transaction.current());
        }
        return new WriteAccess();
    }

    public LockOwner getLockOwner() {
        return new LockOwner(SessionManager.currentSession().getUserName());
    }
}
