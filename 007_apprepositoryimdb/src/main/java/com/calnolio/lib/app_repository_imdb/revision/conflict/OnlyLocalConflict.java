/*
 * Models a conflict for a chip that exists only in the local warehouse. It holds just the local
 * chip and always reports ONLY_LOCAL as its type. It refuses requests for remote properties, so
 * callers must check getType before asking for them.
 */
package com.calnolio.lib.app_repository_imdb.revision.conflict;

import com.calnolio.lib.app_repository_imdb.chipbase.Chip;

import java.util.Map;

import ln.base_data.Data;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents a conflict when a chip is only present in the local warehouse.
 */
public class OnlyLocalConflict implements Conflict {

    private final Chip localChip;

    public OnlyLocalConflict(Chip localChip) {
        this.localChip = localChip;
    }

    @Override
    @NotNull
    public Chip getLocalChip() {
        return localChip;
    }

    @Override
    @NotNull
    public Map<String, Data> getRemoteChipProperties() {
        // Throwing here makes any code that reads remote properties without checking the type fail
        // at once.
        throw new UnsupportedOperationException("No remote chip for " + ConflictType.ONLY_LOCAL + " conflicts.");
    }

    @Override
    @NotNull
    public ConflictType getType() {
        return ConflictType.ONLY_LOCAL;
    }

    @Override
    public String toString() {
        // This requires a Data value under the "name" key; a missing entry would make the format
        // call below throw NullPointerException.
        Data name = (Data) localChip.getProperties().get("name");
        return "Conflict[" + this.getType() + "]: " + localChip.getChipID().stringValue() +
                "(" + name.format(BaseLocaleManager.getDataFormatContext()).stringValue() + ")";
    }

}
