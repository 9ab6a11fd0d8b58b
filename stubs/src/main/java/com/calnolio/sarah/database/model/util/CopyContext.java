// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.calnolio.identifiable.database.model.Identifiable;

/** The state of one copy of model elements: its flags and the copies made so far, by the OID of their original. */
public class CopyContext {

    private final Set<String> copyFlags = new HashSet<>();
    private final Map<Long, Identifiable> copies = new HashMap<>();

    public CopyContext(String... copyFlags) {
        this.copyFlags.addAll(Set.of(copyFlags));
    }

    public boolean containsCopyFlag(String flag) {
        return copyFlags.contains(flag);
    }

    public void addOldToNewContext(long originalOID, Identifiable copy) {
        copies.put(originalOID, copy);
    }

    public boolean containsCopyContext(long originalOID) {
        return copies.containsKey(originalOID);
    }

    /** Null where the original was not copied. */
    public Identifiable getCopiedIdentifiable(long originalOID) {
        return copies.get(originalOID);
    }
}
