// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.server.modelaccess;

import ln.imdb.txn.WriteTransaction;

/** A named write access; execute runs in its write transaction. */
public abstract class SarahWriteAccess {

    private final String name;

    protected SarahWriteAccess(String name, String description, WriteTransaction.ExecutionPriority priority) {
        this.name = name;
    }

    protected abstract void execute() throws Exception;

    /** For the executors of the stand-in. */
    public final void run() throws Exception {
        execute();
    }

    @Override
    public String toString() {
        return name;
    }
}
