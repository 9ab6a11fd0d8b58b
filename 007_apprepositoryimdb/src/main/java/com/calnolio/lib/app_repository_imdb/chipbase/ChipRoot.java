/*
 * A chip that owns an ID-keyed persistent map of its descendant chips, and every lookup,
 * registration and removal goes through getChipMap. findChip also answers for the root's own ID,
 * but containsChip and getChipIDs consult only the map.
 */
package com.calnolio.lib.app_repository_imdb.chipbase;

import java.util.HashSet;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.imdb.persistent.maps.PersistentMap;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChipRoot<T extends Chip> extends Chip {

    @Nullable
    default T findChip(UUID chipID) {
        if (chipID.equals(getChipID())) {
            return (T) this;
        } else {
            return getChipMap().get(chipID);
        }
    }

    default boolean containsChip(UUID chipID) {
        return getChipMap().containsKey(chipID);
    }

    default void registerChip(UUID chipID, T actChip) {
        getChipMap().put(chipID, actChip);
    }

    default void deregisterChip(UUID chipID) {
        getChipMap().remove(chipID);
    }

    @NotNull
    default Set<UUID> getChipIDs() {
        // Returns a copy, so callers can iterate over it while chips are registered or removed.
        return new HashSet<>(getChipMap().keySet());
    }

    LNElement createXMLElement(String elementName);

    @NotNull
    PersistentMap<UUID, T> getChipMap();
}
