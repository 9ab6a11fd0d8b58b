// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.server.model;

import java.util.ArrayList;
import java.util.List;

/** Work that a model XML import runs after all its elements are read. */
public final class XMLImportFinalizer {

    private static final XMLImportFinalizer GLOBAL = new XMLImportFinalizer();

    private final List<Runnable> finalizers = new ArrayList<>();

    public static XMLImportFinalizer getGlobalXMLImportFinalizer() {
        return GLOBAL;
    }

    public synchronized void addFinalizer(Runnable finalizer) {
        finalizers.add(finalizer);
    }

    /** Forgets the finalizers added so far, unrun: an import starts with none. */
    public synchronized void clear() {
        finalizers.clear();
    }

    /** Runs the finalizers added so far, in their order, and forgets them. */
    public void executeAll() {
        List<Runnable> toRun;
        synchronized (this) {
            toRun = new ArrayList<>(finalizers);
            finalizers.clear();
        }
        toRun.forEach(Runnable::run);
    }

    /** Work to run once the import has read all elements. */
    public interface Finalizer extends Runnable {
        void execute();

        @Override
        default void run() {
            execute();
        }
    }
}
