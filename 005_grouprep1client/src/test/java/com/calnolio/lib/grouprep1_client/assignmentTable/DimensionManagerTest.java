/*
 * Checks how the assignment table's dimension manager handles changes to a book's taxonomy. It
 * must notice a panel saved by another client, still open dimensions when the partner dimension is
 * gone, and give no tree path for assignments whose targets were deleted. Each test builds its own
 * book and changes it in a write transaction. It then activates a new manager and inspects the
 * providers that manager hands out.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lib.grouprep1_client.GroupReportClientFixture;
import com.calnolio.lib.grouprep1_client.TestBook;
import com.calnolio.lib.grouprep1_client.assignmentTable.provider.TaxonomyDimensionProvider;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.summa.shared.container.assignmentTable.DOMAssignment;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** G18: a book saved on the server reaches an assignment table's open dimensions live: they read its taxonomy again. */
class DimensionManagerTest {

    @Test
    void bookSavedOnTheServerReloadsTheTaxonomy() throws Exception {
        GroupReportClientFixture fixture = new GroupReportClientFixture();
        long book = fixture.createBook("Konzern 2024").getObjectID();
        DimensionManager dimensions = new DimensionManager(0, book);
        // Every property change the manager fires is recorded by its new value, so the list's size
        // shows how many times the taxonomy was read again.
        List<Object> taxonomies = new ArrayList<>();
        dimensions.addPropertyChangeListener(e -> taxonomies.add(e.getNewValue()));
        // Listening starts before activate, and the expected count of one means activation alone
        // fires no change.
        dimensions.activate();

        // another client saves the book's panel
        fixture.imdb.write(() -> {
            // Writing the panel data just read back onto the node counts as a save, even though
            // nothing in it changed.
            IdentifiableManager.current().<Node>getIdentifiable(book).setPanelData(DefaultDPSectionModel.readPanelData(book));
            return null;
        });
        // Waits until the Swing event queue has run everything posted before it, so a change the
        // manager hands to that thread is recorded before the count is checked.
        SwingUtilities.invokeAndWait(() -> { });
        // Exactly one event per save; a second event would mean the taxonomy was read twice.
        assertEquals(1, taxonomies.size());
    }

    /** A group-reporting taxonomy without a partner dimension (as a taxonomy file may bring) still opens its dimensions. */
    @Test
    void dimensionOfTaxonomyWithoutPartnerDimensionOpens() throws Exception {
        TestBook book = new TestBook(TaxonomyWorkspaceType.GROUP_REPORTING);
        book.imdb.write(() -> {
            InstanceDocumentCollection collection = IdentifiableManager.current().getIdentifiable(book.book);
            Taxonomy taxonomy = collection.getTaxonomyForEditing();
            // Removes the partner dimension from the taxonomy being edited and stores it, leaving
            // a group-reporting book without one.
            taxonomy.getChildByClassType(DimensionRootElement.class).getPartnerDimension().kill(new DefaultDOMExecutionContext());
            collection.storeTaxonomy(taxonomy, false);
            return null;
        });
        DimensionManager dimensions = new DimensionManager(0, book.book);
        dimensions.activate();
        // Opening a taxonomy dimension by type and name must still give a taxonomy provider and
        // must not fail on the missing partner dimension.
        assertTrue(dimensions.getOrCreateDimensionProvider(DimensionType.TAXONOMY_DIMENSION.name(), "Region") instanceof TaxonomyDimensionProvider);
    }

    /** "Ziel anzeigen" for assignments whose field and table column were since deleted from the taxonomy finds no path, and does not fail. */
    @Test
    void deletedTargetsOfAssignmentsHaveNoPath() throws Exception {
        TestBook book = new TestBook(TaxonomyWorkspaceType.GROUP_REPORTING);
        List<String> deleted = book.imdb.write(() -> {
            InstanceDocumentCollection collection = IdentifiableManager.current().getIdentifiable(book.book);
            Taxonomy taxonomy = collection.getTaxonomyForEditing();
            List<String> ids = new ArrayList<>();
            for (String identifier : List.of("Stichtag", "Anteil")) {
                // Each id is read before its node is killed, because the assignments below must
                // carry the id of a target that no longer exists.
                AbstractDOMNode node = taxonomy.findNode(null, identifier);
                ids.add(node.getElementID().toString());
                node.kill(new DefaultDOMExecutionContext());
            }
            collection.storeTaxonomy(taxonomy, false);
            return ids;
        });
        DimensionManager dimensions = new DimensionManager(0, book.book);
        dimensions.activate();
        // Both the field provider and the table provider must answer null for an assignment to a
        // deleted target instead of throwing.
        assertNull(dimensions.getOrCreateProvider(DimensionType.TAXONOMY_FIELD.name(), "Field").getTreePath(new DOMAssignment("Stichtag", deleted.get(0))));
        assertNull(dimensions.getOrCreateProvider(DimensionType.TABLE.name(), "Beteiligungen").getTreePath(new DOMAssignment("Anteil", deleted.get(1))));
    }
}
