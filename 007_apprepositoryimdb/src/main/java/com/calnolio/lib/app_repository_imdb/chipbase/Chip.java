/*
 * A versioned node with an ID, a property map, ordered child IDs, dependency IDs and two int
 * revision counters. loadElementID reads the ID from an element's elementID attribute and throws
 * IllegalStateException if the attribute is missing.
 */
package com.calnolio.lib.app_repository_imdb.chipbase;

import com.calnolio.lib.app_repository_imdb.RepositoryUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public interface Chip {

    @NotNull
    UUID getChipID();

    Map<String, Data> getProperties();

    @NotNull
    List<UUID> getChildrenIDs();

    @NotNull
    Set<UUID> getDependencyIDs();

    int getLastModifyingRevisionID();

    void setLastModifyingRevisionID(int lastModifyingRevisionID);

    int getLastCheckedOutRevisionID();

    void setLastCheckedOutRevisionID(int lastCheckedOutRevisionID);

    static UUID loadElementID(@NotNull final LNElement element) {
        return RepositoryUtil.getDataOrElseThrow(UUID.TYPE, element, "elementID", IllegalStateException::new);
    }
}
