/*
 * Checks the taxonomy containers on a small tree built in the fields: a "Region" dimension under
 * its own dimension root, a cube and a field group. The tests cover identifier patterns over
 * TaxonomyCache, dimension column selection, and byte round trips through ZippedTaxonomy and
 * TaxonomyCache. Each test attaches the dimension root to the taxonomy first, because the field
 * initializer hangs "Region" under a root that is not yet in the tree. Concepts are added to the
 * cube through concept(). Each test builds its cache only after all of its nodes are in place.
 */
package com.calnolio.lib.grouprep1_shared.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_io_old.util.filehandling.FileSupport;

import org.junit.jupiter.api.Test;

class TaxonomyContainersTest {

    private final Taxonomy taxonomy = new Taxonomy();
    /**
     * region sits under a new DimensionRootElement that is not yet in the taxonomy, and
     * region.getParent() is how the tests later reach that root to attach it.
     */
    private final DimensionElement region = add(new DimensionRootElement(), new DimensionElement(), "Region");
    private final CubeElement cube = add(taxonomy, new CubeElement(), "Cube");
    private final FieldGroupElement group = add(taxonomy, new FieldGroupElement(), "Group_IC");

    /**
     * Attaches node under parent, then sets its identifier, passing null as the first argument of
     * both calls. It returns node with its own type so field initializers keep the concrete class.
     */
    private static <T extends AbstractDOMNode> T add(AbstractDOMNode parent, T node, String identifier) {
        parent.addChild(null, node);
        node.setIdentifier(null, identifier);
        return node;
    }

    private ConceptElement concept(String identifier) {
        return add(cube, new ConceptElement(), identifier);
    }

    /**
     * Collects the identifiers into a set, so order is ignored and duplicates collapse; the
     * assertions compare against Set.of.
     */
    private static Set<String> identifiers(List<? extends AbstractDOMNode> nodes) {
        return nodes.stream().map(AbstractDOMNode::getIdentifier).collect(Collectors.toSet());
    }

    @Test
    void identifierPatternsMatchWholeIdentifiersWithStarAsTheOnlyWildcard() {
        taxonomy.addChild(null, region.getParent());
        concept("Sales_2020");
        concept("Sales_2021");
        concept("Cost.2020");
        concept("CostX2020");
        ConceptElement text = concept("Sales_Text");
        // Marks "Sales_Text" as a position key field. It still matches "Sales_*" below but is
        // expected to be missing from the input field map at the end.
        text.getEditController().setValue(null, "keyFieldType", FieldType.POSITION);
        TaxonomyCache cache = new TaxonomyCache(taxonomy);

        List<ConceptElement> matches = new ArrayList<>();
        // "Sales_*" is expected to yield three matches, with the star covering "2020", "2021" and
        // "Text".
        ReportUnitDataValidatorUtil.getAllSoonToBeDeletedConceptElements(cache, "Sales_*").forEachRemaining(matches::add);
        assertEquals(Set.of("Sales_2020", "Sales_2021", "Sales_Text"), identifiers(matches));
        matches.clear();
        // "Cost.*" must match "Cost.2020" but not "CostX2020", which would also match if the dot
        // acted as the regex any-character.
        ReportUnitDataValidatorUtil.getAllSoonToBeDeletedConceptElements(cache, "Cost.*").forEachRemaining(matches::add);
        assertEquals(Set.of("Cost.2020"), identifiers(matches), "a dot is no wildcard");
        matches.clear();
        ReportUnitDataValidatorUtil.getAllSoonToBeDeletedConceptElements(cache, "Sales").forEachRemaining(matches::add);
        assertTrue(matches.isEmpty(), "without a star the whole identifier must match");

        assertEquals(Set.of("Sales_2020", "Sales_2021", "Cost.2020", "CostX2020"), cache.getInputFieldElementCacheMap().values().stream()
                .map(AbstractDOMNode::getIdentifier).collect(Collectors.toSet()), "text positions are no input fields");
    }

    @Test
    void fieldGroupsAndDimensionColumnsSelectByPattern() {
        taxonomy.addChild(null, region.getParent());
        // Makes region a dimension of the cube. getDimensionColumnMap then yields one entry,
        // "Dim_" followed by the dimension identifier.
        cube.getDimensionList().add(region);
        ConceptElement grouped = concept("Sales");
        // A concept and a table both point to the same group, so the group pattern is expected to
        // select elements of both kinds. "Cost" has no group and stays out.
        grouped.getEditController().setValue(null, "fieldGroupElement", group);
        TableElement table = add(taxonomy, new TableElement(), "Loans");
        table.getEditController().setValue(null, "fieldGroupElement", group);
        concept("Cost");
        add(region, new DimensionElementElement(), "EU_North");
        add(region, new DimensionElementElement(), "EU_South");
        add(region, new DimensionElementElement(), "US");
        TaxonomyCache cache = new TaxonomyCache(taxonomy);

        assertEquals(Set.of("Sales", "Loans"), identifiers(ReportUnitDataValidatorUtil.getAllElementsWithFieldGroupPattern(cache, "Group_*")));

        Map<DimensionElement, String> columns = ReportUnitDataValidatorUtil.getDimensionColumnMap(cache);
        assertEquals(Map.of(region, "Dim_Region"), columns);
        // the column "Dim_RegionID" is read as "Dim_Region"
        Map<String, String> row = Map.of("Dim_Region", "EU_*");
        // Handler backed by a one-row map: containsColumn and getStringValue read the same row, so
        // "Dim_Region" is its only column.
        ReportUnitDataValidatorUtil.DimensionHandler handler = new ReportUnitDataValidatorUtil.DimensionHandler() {
            @Override
            public boolean containsColumn(String elem) {
                return row.containsKey(elem);
            }

            @Override
            public String getStringValue(String elem) {
                return row.get(elem);
            }
        };
        // Given the pattern "EU_*", the selection should hold EU_North and EU_South but not US.
        Map<DimensionElement, Set<DimensionElementElement>> selected = ReportUnitDataValidatorUtil.getSelectedDimensionElements(
                Map.of(region, "Dim_RegionID"), handler, cache.getIdentifierHolderToCompleteIdentifierCacheMap());
        assertEquals(Set.of("EU_North", "EU_South"), identifiers(new ArrayList<>(selected.get(region))));
    }

    @Test
    void zippedTaxonomyRoundTripRestoresTheTree() {
        taxonomy.addChild(null, region.getParent());
        cube.getDimensionList().add(region);
        ConceptElement sales = concept("Sales");

        // Zips the taxonomy to bytes and builds a second ZippedTaxonomy from those bytes alone, so
        // reading goes only through the byte form.
        ZippedTaxonomy received = new ZippedTaxonomy(new ZippedTaxonomy(taxonomy).getZippedTaxonomyByteArray());
        // The supplier gives the text that a read failure carries, as the last test shows.
        Taxonomy copy = received.getTaxonomy(() -> "reading the taxonomy");

        // The copy holds new objects, so its elements are found by class and position and compared
        // by element ID.
        ConceptElement copiedSales = (ConceptElement) copy.getChildByClassType(CubeElement.class).getChildren().get(0);
        assertEquals(sales.getElementID(), copiedSales.getElementID());
        assertEquals("Sales", copiedSales.getIdentifier());
        // The cube's dimension reference in the copy resolves to an element with region's ID, so
        // cross references survive the round trip.
        assertEquals(region.getElementID(), copiedSales.getDimensionList().get(0).getElementID());
        assertSame(copy, copiedSales.getDOMRootNode());
        // A second getTaxonomy call returns the same instance as the first: the tree is read once
        // and then kept.
        assertSame(copy, received.getTaxonomy(() -> "read once"));

        // TaxonomyCache has its own byte form, and the restored cache still yields the single
        // input field.
        TaxonomyCache cache = TaxonomyCache.createTaxonomyCache(new TaxonomyCache(taxonomy).getByteArray());
        assertEquals(Set.of("Sales"), identifiers(new ArrayList<>(cache.getInputFieldElementCacheMap().values())));
    }

    @Test
    void unreadableTaxonomiesFailWithTheGivenDescription() throws Exception {
        // Serializes a plain String: the stream is valid Java serialization but holds no taxonomy.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject("no taxonomy");
        }
        ZippedTaxonomy notATaxonomy = new ZippedTaxonomy(FileSupport.gZip(bytes.toByteArray()));
        // Gzipped but wrong content: the thrown RuntimeException is expected to carry exactly the
        // supplier's text.
        assertEquals("book 7", assertThrows(RuntimeException.class, () -> notATaxonomy.getTaxonomy(() -> "book 7")).getMessage());
        ZippedTaxonomy notZipped = new ZippedTaxonomy(bytes.toByteArray());
        // Bytes that were never gzipped are expected to fail with an IllegalStateException
        // instead.
        assertThrows(IllegalStateException.class, () -> notZipped.getTaxonomy(() -> "book 7"));
    }
}
