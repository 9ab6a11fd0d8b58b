// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/** A taxonomy node that the structure export writes with its own columns and branch entries; an element without them writes its type only. */
public interface HttpOutputTaxonomyNode {

    /** The node's own columns and values. */
    default void fillHTTPOutputMap(Map<String, String> httpOutputMap) {
    }

    /** The node's type as the export names it: its kind, as the stand-in's DOM editor names it. */
    default String getHttpStructureIOName() {
        return getClass().getSimpleName();
    }

    default Iterator<Map<String, String>> getHttpOutputVariableIterator() {
        return Collections.emptyIterator();
    }

    default Iterator<Map<String, String>> getHttpOutputDimensionIterator() {
        return Collections.emptyIterator();
    }

    default Iterator<Map<String, String>> getHttpIcCombinationIterator() {
        return Collections.emptyIterator();
    }

    default Iterator<Map<String, String>> getHttpDrillDownDimensionRestrictionIterator() {
        return Collections.emptyIterator();
    }

    /** Puts each column's value that is set, as its text (an element's is its identifier). */
    default void putHttpOutput(Map<String, String> httpOutputMap, Object... columnsAndValues) {
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            if (columnsAndValues[i + 1] != null) {
                httpOutputMap.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
            }
        }
    }
}
