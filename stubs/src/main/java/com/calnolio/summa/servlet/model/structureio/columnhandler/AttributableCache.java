// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.calnolio.identifiable.database.model.Identifiable;

/** The objects already found by an attribute's value during one import. */
public class AttributableCache {

    private final Map<String, Identifiable> found = new HashMap<>();

    Identifiable find(String attribute, String value, Supplier<Identifiable> search) {
        String key = attribute + '\u0000' + value;
        Identifiable result = found.get(key);
        if (result == null) {
            result = search.get();
            found.put(key, result);
        }
        return result;
    }

    public void clear() {
        found.clear();
    }
}
