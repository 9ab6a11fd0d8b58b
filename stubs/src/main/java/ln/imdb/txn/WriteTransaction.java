// Stand-in for the host platform: only what this project calls.
package ln.imdb.txn;

public final class WriteTransaction {

    private WriteTransaction() {
    }

    public enum ExecutionPriority {
        NORMAL
    }
}
