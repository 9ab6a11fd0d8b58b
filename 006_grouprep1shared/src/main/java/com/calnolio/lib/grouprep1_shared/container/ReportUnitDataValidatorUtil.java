/*
 * Selects taxonomy DOM elements whose complete identifier (prefix plus identifier) matches a
 * pattern in which each "*" stands for any run of characters, and turns such patterns into
 * dimension selections. Every public filter ends in matchesIdentifierPattern. The iterator-based
 * filters look identifiers up in the reverse map of a TaxonomyCache, while the collection-based
 * one builds them from the element itself. getDimensionColumnMap yields a "Dim_" column name for
 * each cube dimension, and getSelectedDimensionElements sends those names through a
 * caller-supplied DimensionHandler to turn pattern strings into sets of dimension elements. All
 * methods are static and keep no state.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReportUnitDataValidatorUtil {
    /**
     * Throwing keeps the class from being instantiated even through reflection, since all its
     * members are static.
     */
    private ReportUnitDataValidatorUtil() {
        throw new AssertionError();
    }

    /**
     * Filters the given iterator by matching the cached complete identifier of each element against the identifier pattern.
     * <br><br>
     * This does not take possibly deleted elements into account. It just operates on the provided identifier map.
     */
    public static <T extends AbstractDOMNode> Iterator<T> getAllElementsWithIdentifierPattern(Iterator<T> searchIterator, @NotNull String identifierPattern,
            Map<AbstractDOMNode, String> identifierHolderToCompleteIdentifierCacheMap) {
        // The filter is lazy: the source iterator advances, and elements are tested, only as the
        // caller pulls from the result. An element with no entry in the map yields a null
        // identifier, which a pattern without a wildcard never matches.
        return new IteratorUtil.FilterIterator<T>(searchIterator) {
            @Override
            public boolean accept(T potentialElement) {
                return ReportUnitDataValidatorUtil.matchesIdentifierPattern(identifierHolderToCompleteIdentifierCacheMap.get(potentialElement), identifierPattern);
            }
        };
    }

    /**
     * Unlike the iterator filters, this reads the identifier from the element itself rather than
     * from a cache. With a generator, each matching element is replaced by whatever
     * getFilteredDeepChildren returns when called with true. Without one, the element itself is
     * kept. Results keep the input order and are not deduplicated, so a node returned for two
     * matching elements appears twice.
     */
    public static <T extends AbstractDOMNode> List<T> getAllElementsWithIdentifierPatternOrItsChildren(Collection<T> listToFilter, @NotNull String identifierPattern,
            @Nullable FilteredChildrenGenerator<T> filteredChildrenGenerationFunction) {
        List<T> result = new ArrayList<>();

        // collect all entries that have a complete identifier matching the filter pattern
        for (T element : listToFilter) {
            if (ReportUnitDataValidatorUtil.matchesIdentifierPattern(element.getIdentifierPrefix() + element.getIdentifier(), identifierPattern)) {
                if (filteredChildrenGenerationFunction != null) {
                    result.addAll(filteredChildrenGenerationFunction.getFilteredDeepChildren(element, true));
                } else {
                    result.add(element);
                }
            }
        }
        return result;
    }

    /**
     * Callback that expands a matched node into the nodes to report.
     */
    public interface FilteredChildrenGenerator<T> {
        public List<T> getFilteredDeepChildren(T node, boolean addThisNodeToResultWhenFilterMatches);
    }

    /**
     * Filter method that collects concept and table elements that have a field group that matches the provided identifier pattern.
     * <br><br>
     * This does not take possibly deleted elements into account.  It just operates on the provided name to element maps.
     *
     * @param source             cache that contains all concept and table elements of the taxonomy
     * @param identifierPattern identifier pattern
     * @return list of matching elements
     */
    public static List<AbstractDOMNode> getAllElementsWithFieldGroupPattern(TaxonomyCache source, @NotNull String identifierPattern) {
        // Concepts come first, then tables, each in the order of its cache, and an element without
        // a field group is skipped. Only the field group's own identifier is matched, without any
        // prefix.
        List<AbstractDOMNode> result = new ArrayList<>();

        // collect all concept elements that have a field group that matches the filter name
        for (ConceptElement potentialElement : source.getConceptElementCache()) {
            FieldGroupElement fieldGroupElement = potentialElement.getFieldGroup();
            if ((fieldGroupElement != null) && matchesIdentifierPattern(fieldGroupElement.getIdentifier(), identifierPattern)) {
                result.add(potentialElement);
            }
        }

        // collect all table elements that have a field group that matches the filter name
        for (TableElement potentialTableElement : source.getIdentifierToTableElementCache().values()) {
            FieldGroupElement fieldGroupElement = potentialTableElement.getFieldGroup();
            if ((fieldGroupElement != null) && matchesIdentifierPattern(fieldGroupElement.getIdentifier(), identifierPattern)) {
                result.add(potentialTableElement);
            }
        }
        return result;
    }

    /**
     * This does not take possibly deleted elements into account. It just operates on the provided name to element maps.
     *
     * @param taxonomyCache    cache that contains all concept elements of the taxonomy
     * @param identifierPattern identifier pattern
     * @return iterator over the matching concept elements
     */
    public static Iterator<ConceptElement> getAllSoonToBeDeletedConceptElements(TaxonomyCache taxonomyCache, @NotNull String identifierPattern) {
        // The concept list is the search space, but matching uses the cached complete identifiers,
        // so a concept missing from that map is never returned.
        Iterator<ConceptElement> searchIterator = taxonomyCache.getConceptElementCache().iterator();

        return ReportUnitDataValidatorUtil.getAllElementsWithIdentifierPattern(searchIterator, identifierPattern, taxonomyCache.getIdentifierHolderToCompleteIdentifierCacheMap());
    }

    /**
     * This does not take possibly deleted elements into account. It just operates on the provided name to element maps.
     *
     * @param taxonomyCache    cache that contains all DOM nodes of the taxonomy
     * @param identifierPattern identifier pattern
     * @return iterator over the matching DOM nodes
     */
    public static Iterator<AbstractDOMNode> getAllSoonToBeDeletedDomNodes(TaxonomyCache taxonomyCache, @NotNull String identifierPattern) {
        // Searches every node recorded in the reverse identifier map, which TaxonomyCache fills
        // for every node of the taxonomy tree, not only for concepts.
        Iterator<AbstractDOMNode> searchIterator = taxonomyCache.getIdentifierHolderToCompleteIdentifierCacheMap().keySet().iterator();

        return ReportUnitDataValidatorUtil.getAllElementsWithIdentifierPattern(searchIterator, identifierPattern, taxonomyCache.getIdentifierHolderToCompleteIdentifierCacheMap());
    }

    /**
     * Creates a map with all selected dimension elements for each dimension. A dimension handler is required.
     *
     * @param dimensionColumnNames map containing the dimension column name for each dimension
     * @param dimensionHandler     dimension handler
     * @return Map of selected dimension elements for each dimension
     */
    public static Map<DimensionElement, Set<DimensionElementElement>> getSelectedDimensionElements(Map<DimensionElement, String> dimensionColumnNames,
            DimensionHandler dimensionHandler, Map<AbstractDOMNode, String> identifierHolderToCompleteIdentifierCacheMap) {
        Map<DimensionElement, Set<DimensionElementElement>> result = new HashMap<>();
        for (Map.Entry<DimensionElement, String> entry : dimensionColumnNames.entrySet()) {
            // Column names come from getDimensionColumnMap as "Dim_" plus the dimension
            // identifier, so "Dim_RegionID" is looked up as "Dim_Region". A name without the
            // suffix is used unchanged.
            String columnName = entry.getValue();
            // strip a trailing "ID" from the column name
            if (!StringUtil.isEmpty(columnName) && columnName.endsWith("ID")) {
                columnName = columnName.substring(0, columnName.length() - 2);
            }
            // A dimension is left out of the result when the handler has no such column or its
            // value is null or empty. A non-empty pattern that matches nothing still stores an
            // empty set.
            if (dimensionHandler.containsColumn(columnName)) {
                String selectionPatternValue = dimensionHandler.getStringValue(columnName);
                if (!StringUtil.isEmpty(selectionPatternValue)) {

                    // collect dim elements for filter pattern
                    Set<DimensionElementElement> filteredElements = new HashSet<>();
                    // The pattern is matched against the cached complete identifiers of the
                    // dimension's available elements, and the lazy iterator is drained into the
                    // set.
                    ReportUnitDataValidatorUtil.getAllElementsWithIdentifierPattern(entry.getKey().availableDimensionElementElements(), selectionPatternValue,
                            identifierHolderToCompleteIdentifierCacheMap).forEachRemaining(filteredElements::add);

                    result.put(entry.getKey(), filteredElements);
                }
            }
        }
        return result;
    }

    /**
     * Map containing the column identifier for a dimension. Requirement: The element cache needs to be filled.
     *
     * @return Map from Dimension DOM Element to cached identifier.
     */
    public static Map<DimensionElement, String> getDimensionColumnMap(TaxonomyCache taxonomyCache) {
        // Dimensions shared by several cubes are gathered in a set first, so each gets one entry.
        // With an empty cube cache the map is empty.
        Map<DimensionElement, String> result = new HashMap<>();

        // collect the cubes dimensions
        Set<DimensionElement> dimensionElementSet = new HashSet<>();
        for (CubeElement currentCubeElement : taxonomyCache.getCubeElementCache()) {
            dimensionElementSet.addAll(currentCubeElement.getDimensionList());
        }

        // generate map for dimensions
        for (DimensionElement currentDimension : dimensionElementSet) {
            // For example, a dimension with identifier "Region" maps to "Dim_Region"; the
            // identifier prefix is not included.
            result.put(currentDimension, "Dim_" + currentDimension.getIdentifier());
        }

        return result;
    }

    /**
     * @param elem          Identifier to match with filter
     * @param identifierPattern Pattern identifier that may contain wildcards
     * @return Flag indicating whether the DOM element name matched the given filter
     */
    static boolean matchesIdentifierPattern(String elem, @NotNull String identifierPattern) {
        String pattern;

        // Without a wildcard the pattern is compared literally with equals, so a null elem gives
        // false.
        if (!identifierPattern.contains("*")) {
            return identifierPattern.equals(elem);
        } else {
            // Pattern.quote wraps the whole text as a literal \Q...\E block, and each "*" becomes
            // "\E.*\Q", which closes the literal, matches any characters and reopens it. For
            // example, "Acc*" turns into \QAcc\E.*\Q\E, which matches "Acc" and "Account" but not
            // "MyAcc". Regex characters such as "." stay literal.
            pattern = Pattern.quote(identifierPattern).replaceAll(Pattern.quote("*"), "\\\\E.*\\\\Q");
        }

        // Pattern.matches requires the whole identifier to match, not just a substring.
        return Pattern.matches(pattern, elem);
    }

    /**
     * Supplied by the caller to expose column values by name. containsColumn is checked before
     * getStringValue is read.
     */
    public interface DimensionHandler {
        boolean containsColumn(String elem);

        String getStringValue(String elem);
    }
}
