/*
 * Drives the assignment table's DimensionManager and its dimension tabs against books built by
 * test fixtures. Most tests first change the book or its taxonomy inside a database write, then
 * create and activate a DimensionManager for the book and check what it reports or provides. The
 * last test goes through the detail panel's dimension tabs, where a choice made on one tab must
 * reach another. It clears the section property holding that choice when done.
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
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.ReportUnitAssignment;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;
import com.calnolio.sarah.database.model.tree.Node;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.DOMAssignment;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;
import com.calnolio.summa.shared.container.assignmentTable.FieldAssignment;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import ln.base_data.text.Name;

import org.junit.jupiter.api.Test;

/** G18: a book saved on the server reaches an assignment table's open dimensions live: they read its taxonomy again. */
class DimensionManagerTest {

    @Test
    void bookSavedOnTheServerReloadsTheTaxonomy() throws Exception {
        GroupReportClientFixture fixture = new GroupReportClientFixture();
        long book = fixture.createBook("Konzern 2024").getObjectID();
        DimensionManager dimensions = new DimensionManager(0, book);
        List<Object> taxonomies = new ArrayList<>();
        // Collects the new value of every property change, so the list's size shows how many times
        // the taxonomy was delivered.
        dimensions.addPropertyChangeListener(e -> taxonomies.add(e.getNewValue()));
        // Activated only after the listener is added, so every change fired from activation on is
        // counted.
        dimensions.activate();

        // another client saves the book's panel
        fixture.imdb.write(() -> {
            // Writes the book node's own panel data back to it, which acts as a save by another
            // client without changing any content.
            IdentifiableManager.current().<Node>getIdentifiable(book).setPanelData(DefaultDPSectionModel.readPanelData(book));
            return null;
        });
        // Waits until the Swing event thread has run every task queued so far, so a change handed
        // to that thread is counted before the check; exactly one is expected.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, taxonomies.size());
    }

    /** A group-reporting taxonomy without a partner dimension (as a taxonomy file may bring) still opens its dimensions. */
    @Test
    void dimensionOfTaxonomyWithoutPartnerDimensionOpens() throws Exception {
        TestBook book = new TestBook(TaxonomyWorkspaceType.GROUP_REPORTING);
        book.imdb.write(() -> {
            InstanceDocumentCollection collection = IdentifiableManager.current().getIdentifiable(book.book);
            Taxonomy taxonomy = collection.getTaxonomyForEditing();
            // Removes the partner dimension and stores the taxonomy, leaving a group-reporting
            // taxonomy without one.
            taxonomy.getChildByClassType(DimensionRootElement.class).getPartnerDimension().kill(new DefaultDOMExecutionContext());
            collection.storeTaxonomy(taxonomy, false);
            return null;
        });
        DimensionManager dimensions = new DimensionManager(0, book.book);
        dimensions.activate();
        // The dimension named Region must still yield a taxonomy provider instead of failing on
        // the missing partner dimension.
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
            // The IDs are collected in this order, so deleted.get(0) belongs to the field and
            // deleted.get(1) to the table column.
            for (String identifier : List.of("Stichtag", "Anteil")) {
                AbstractDOMNode node = taxonomy.findNode(null, identifier);
                ids.add(node.getElementID().toString());
                // The element ID is read before the node is killed, while the node still has it.
                node.kill(new DefaultDOMExecutionContext());
            }
            collection.storeTaxonomy(taxonomy, false);
            return ids;
        });
        DimensionManager dimensions = new DimensionManager(0, book.book);
        dimensions.activate();
        // The assignments still name the removed elements by their old IDs, and getTreePath must
        // answer null for both the field and the table dimension rather than fail.
        assertNull(dimensions.getOrCreateProvider(DimensionType.TAXONOMY_FIELD.name(), "Field").getTreePath(new DOMAssignment("Stichtag", deleted.get(0))));
        assertNull(dimensions.getOrCreateProvider(DimensionType.TABLE.name(), "Beteiligungen").getTreePath(new DOMAssignment("Anteil", deleted.get(1))));
    }

    /** G7: a dimension's tab shown again lists the rows of the "alle" choice the user made meanwhile on another dimension's tab. */
    @Test
    void tabShownAgainListsTheRowsOfTheChoiceMadeOnAnotherTab() throws Exception {
        TestBook book = new TestBook(TaxonomyWorkspaceType.GROUP_REPORTING);
        // The book's assignment-table folder; its child at index 0 is taken as the new table
        // below, so the folder is expected to hold no other table beforehand.
        long folder = book.imdb.read(() -> ((InstanceDocumentCollection) IdentifiableManager.current().getIdentifiable(book.book)).getAssignmentTableRootFolder().getObjectID());
        book.servlet.createInstanceDocumentAssignmentTable(folder, TaxonomyWorkspaceType.GROUP_REPORTING, Name.valueOf("Zuordnung"));
        long table = book.imdb.read(() -> IdentifiableManager.current().<Node>getIdentifiable(folder).getChild(0).getObjectID());
        AssignmentTableContainer assignments = new AssignmentTableContainer();
        DimensionContainer units = assignments.getOrCreateDimensionContainer(DimensionType.REPORTUNIT.name(), DimensionContainer.REPORT_UNIT_DIMENSION_CONTAINER_NAME);
        // Two report units, one assigned and one with null, so the expected two rows include the
        // assigned one.
        units.addOrUpdateAssignment(new ReportUnitAssignment("100", String.valueOf(book.mother)), true);
        units.addOrUpdateAssignment(new ReportUnitAssignment("300", null), true);
        assignments.getOrCreateDimensionContainer(DimensionType.TAXONOMY_FIELD.name(), DimensionContainer.FIELD_DIMENSION_CONTAINER_NAME)
                .addOrUpdateAssignment(new FieldAssignment("4400", book.revenue.stringValue(), null), true);
        book.servlet.updateByAssignmentTableContainer(table, assignments);
        List<DimensionDPSectionTab> tabs = GroupReportClientFixture.find(new DetailPanel(book.view(table), point -> { }), DimensionDPSectionTab.class);
        DimensionDPSectionTab unitsTab = tabs.stream().filter(t -> t.dimensionType.equals(DimensionType.REPORTUNIT.name())).findFirst().orElseThrow();
        // Any tab other than the units' tab serves as the one where the choice is made.
        DimensionDPSectionTab fieldsTab = tabs.stream().filter(t -> t != unitsTab).findFirst().orElseThrow();
        try {
            // the units' tab is hidden while the user picks "alle" on the fields' tab, then shown again
            unitsTab.deactivate();
            LNRadioButton all = GroupReportClientFixture.find(fieldsTab, LNRadioButton.class).stream().filter(r -> r.getText().startsWith("alle")).findFirst().orElseThrow();
            // the radio gains the focus (headless AWT drops a dispatched focus event, so its listeners get it)
            for (FocusListener listener : all.getFocusListeners()) {
                // The listeners are called directly with a built FOCUS_GAINED event, which is what
                // makes the "alle" radio take effect here.
                listener.focusGained(new FocusEvent(all, FocusEvent.FOCUS_GAINED));
            }
            // Showing the units' tab again must pick up the choice made while it was hidden.
            unitsTab.activate();
            assertEquals(2, GroupReportClientFixture.find(unitsTab, SheetTable.class).get(0).getSheet().getRowCount(), "the assigned unit is listed too");
        } finally {
            // Removes the stored choice from the shared section properties, so later tests do not
            // start with "alle" chosen.
            AppFrameViewConfig.current().getSectionProperties(AssignmentTableDPSection.SECTION_PROPERTIES_KEY).remove("allAssignedKey");
        }
    }
}
