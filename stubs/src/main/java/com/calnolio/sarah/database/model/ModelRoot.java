// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model;

import com.calnolio.summa.database.model.SummaRoot;

import ln.imdb.IMDB;

/** The root object of a model database. */
public interface ModelRoot {

    /** The model root of the current database. */
    static ModelRoot current() {
        return SummaRoot.current();
    }

    /** The current database has its model root and is not being built. */
    static boolean isModelInitialized() {
        IMDB imdb = IMDB.current();
        return imdb.getRoot(SummaRoot.class) != null && !imdb.getStateManager().isCreating();
    }
}
