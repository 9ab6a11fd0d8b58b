package com.calnolio.lib.app_repository_imdb.revision;

import com.calnolio.lib.app_repository_imdb.revision.conflict.Conflict;

/**
 * Interface implementing a conflict resolution strategy.
 */
public interface UpdateStrategy {

    /**
     * adds a conflict to be resolved
     *
     * @param conflict to resolve
     */
    void addConflict(Conflict conflict);

    /**
     * resolve all conflicts
     */
    void resolveConflicts();

}
