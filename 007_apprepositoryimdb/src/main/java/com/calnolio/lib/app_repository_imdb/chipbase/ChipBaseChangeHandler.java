/*
 * Callbacks a chip base calls as chips change during a commit. getChangedChipIDs reports the chips
 * touched, and createRevision turns what was gathered into a revision with the given number.
 */
package com.calnolio.lib.app_repository_imdb.chipbase;

import com.calnolio.lib.app_repository_imdb.revision.Revision;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.text.VarChar;

public interface ChipBaseChangeHandler {

    void childrenChanged(Chip chip, List<UUID> addedChildren);

    void dependenciesChanged(Chip chip, Set<UUID> dependencies);

    void contentChanged(Chip chip, Map<String, Data> properties);

    void chipRemoved(Chip chip, Map<String, Data> oldProperties);

    void chipHandled(Chip chip);

    void chipCreated(Chip chip);

    Set<UUID> getChangedChipIDs();

    Revision createRevision(VarChar commitMessage, int revisionID);
}
