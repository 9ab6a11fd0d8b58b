/*
 * Builds a group reporting book in a fresh in-memory model and checks the state report that
 * InstanceDocumentUtil.createStateReport makes of its report units. Each test creates objects
 * inside one IMDB write and then reads or changes them in later writes, so those objects outlive
 * the write that made them. The first test also runs the host's scheduler between two writes so
 * the rules are valuated again. The second checks the milestone cell of a unit whose IC data is
 * collected.
 */
package com.calnolio.lib.grouprep1_imdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.RuleRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DecimalValueEntry;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_imdb.valueentries.PersistentInstanceDocumentValueEntryFactory;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.server.task.LNInternalTaskScheduler;

import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;

class StateReportTest {

    /**
     * Workspace type used for the book, its report units and the report in both tests.
     */
    private static final TaxonomyWorkspaceType GR = TaxonomyWorkspaceType.GROUP_REPORTING;

    /**
     * A rule reads the turnover; one of two report units has it. After the Document Updater (run
     * through the host's scheduler) has valuated the rules again, the state report shows that unit valid and the other with one violation.
     */
    @Test
    void stateReportOverTwoReportUnits() throws Exception {
        TestModel model = new TestModel();
        // A write returns a single value, so the book and both units come back in one array and
        // are cast back below in the same order.
        Object[] made = model.write(() -> {
            InstanceDocumentCollection book = TestModel.book(GR, "Konzern 2024");
            return new Object[]{book, TestModel.reportUnit(book.getReportUnitRootFolder(), "Mutter AG"),
                    TestModel.reportUnit(book.getReportUnitRootFolder(), "Tochter GmbH")};
        });
        InstanceDocumentCollection book = (InstanceDocumentCollection) made[0];
        InstanceDocument parent = (InstanceDocument) made[1];
        InstanceDocument subsidiary = (InstanceDocument) made[2];
        model.write(() -> {
            Taxonomy taxonomy = book.getTaxonomyForEditing();
            DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
            ConceptElement turnover = new ConceptElement();
            // The concept and the rule are added to the taxonomy before updateTaxonomy hands it
            // back to the book, and the value is put only after that, so the rule already exists
            // when the parent gets its value.
            taxonomy.getChildByClassType(ConceptRootElement.class).addChild(context, turnover);
            RuleElement rule = new RuleElement();
            // The rule reads the concept through the variable U, so a unit with no value for that
            // concept is the one the assertions expect to keep a violation.
            rule.getVariableDelegates().add(new VariableDelegate("U", turnover));
            taxonomy.getChildByClassType(RuleRootElement.class).addChild(context, rule);
            book.updateTaxonomy(taxonomy);
            // Only the parent gets a value for the concept; the subsidiary is left without one.
            parent.putValueEntry(turnover.getElementID(),
                    PersistentInstanceDocumentValueEntryFactory.createPersistentObject(new DecimalValueEntry(new FormattedNumber(150000, 2, true))));
            return null;
        });

        // valuated when the taxonomy changed, before the value came
        assertEquals(List.of(1, 1), model.write(() -> List.of(parent.getRuleViolationCount(), subsidiary.getRuleViolationCount())));
        // Runs outside any write, over the folder type of the group reporting books; the counts
        // read afterwards are 0 for the parent and 1 for the subsidiary.
        LNInternalTaskScheduler.run(model.imdb, GR.getInstanceDocumentCollectionFolderType(), new ProcessLogger());

        model.write(() -> {
            assertEquals(0, parent.getRuleViolationCount());
            assertEquals(1, subsidiary.getRuleViolationCount());
            // The assertions expect one row per unit, parent before subsidiary, each keyed by its
            // state name.
            SimpleTableReport report = InstanceDocumentUtil.createStateReport(book, true, GR);
            List<SimpleTableReport.Row> rows = report.getRows();
            assertEquals(2, rows.size());
            assertEquals(List.of("VALID", "INVALID"), List.of(rows.get(0).getKey(), rows.get(1).getKey()));
            // Cell 0 holds the unit as an IdentifiableView, so its object ID tells which unit a
            // row belongs to.
            assertEquals(List.of(parent.getObjectID(), subsidiary.getObjectID()),
                    rows.stream().map(r -> ((IdentifiableView) r.getCells().get(0).getValue()).getObjectID()).toList());
            // the rules column: a tick, or the number of violations linking to them
            assertNull(rows.get(0).getCells().get(2).getValue());
            assertEquals(Symbol.OK_16, rows.get(0).getCells().get(2).getSymbol());
            assertEquals("1", rows.get(1).getCells().get(2).getValue());
            // name, state, rules and the collecting users: the columns each row fills
            assertEquals(report.getColumns().size(), rows.get(1).getCells().size());
            return null;
        });
    }

    /** Without the IC adjustment, an IC-adjust milestone shows a collected unit as done, and the report is built. */
    @Test
    void icAdjustMilestoneWithoutAdjustment() throws Exception {
        TestModel model = new TestModel();
        model.write(() -> {
            InstanceDocumentCollection book = TestModel.book(GR, "Konzern 2024");
            UUID milestone = UUID.fromString("00000000-0000-0000-0000-000000000001");
            // One milestone of the IC-approved kind under a fixed UUID, with both trailing
            // arguments null.
            book.getMilestones().put(milestone, MilestoneContainer.createICApprovedMilestoneContainer(milestone, "IC abgestimmt", null, null));
            // The book's only unit, so it is row 0 of the report; its IC data is marked as
            // collected.
            TestModel.reportUnit(book.getReportUnitRootFolder(), "Mutter AG").setICDataCollected(true);
            SimpleTableReport report = InstanceDocumentUtil.createStateReport(book, true, GR);
            // The assertion expects the milestone's cell at index 3 to show OK_16 for that unit.
            assertEquals(Symbol.OK_16, report.getRows().get(0).getCells().get(3).getSymbol());
            return null;
        });
    }
}
