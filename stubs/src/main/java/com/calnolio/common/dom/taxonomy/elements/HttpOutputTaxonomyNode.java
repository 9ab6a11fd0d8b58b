// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements;

import java.util.Iterator;
import java.util.Map;

/** A taxonomy node that the structure export writes with its own columns and branch entries. */
public interface HttpOutputTaxonomyNode {

    /** The node's own columns and values. */
    void fillHTTPOutputMap(Map<String, String> httpOutputMap);

    /** The node's type as the export names it. */
    String getHttpStructureIOName();

    Iterator<Map<String, String>> getHttpOutputVariableIterator();

    Iterator<Map<String, String>> getHttpOutputDimensionIterator();

    Iterator<Map<String, String>> getHttpIcCombinationIterator();

    Iterator<Map<String, String>> getHttpDrillDownDimensionRestrictionIterator();
}
