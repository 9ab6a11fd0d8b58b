/*
 * Receives masterBranchChanged calls from Repository after each commit, save and revert.
 */
package com.calnolio.lib.app_repository_imdb.ide;

import ln.imdb.Persistent;

@Persistent
public interface RepositoryHolder {
    void masterBranchChanged();
}
