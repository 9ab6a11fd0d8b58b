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
}
