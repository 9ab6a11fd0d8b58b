/*
 * Tests the automatic assignment of an assignment table against a fresh book, once through the
 * whole wizard with scripted answers and once by calling the matching logics directly.
 * HeadlessUser supplies the user's answer to every dialog and is cleared after each test. Targets
 * are checked against the ids that TestBook recorded for its units and its revenue concept.
 */
package com.calnolio.lib.grouprep1_client.assignmentTable.autoassignment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lib.grouprep1_client.TestBook;
import com.calnolio.lib.grouprep1_client.assignmentTable.DimensionManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.ReportUnitAssignment;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;
import com.calnolio.summa.shared.container.assignmentTable.FieldAssignment;

import java.awt.Component;
import java.awt.Container;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ln.ui_x.HeadlessUser;
import ln.ui_x.dialog.XDialog;

/** G7: the auto-assignment wizard of an assignment table, and its logics by name, id and number. */
class AutoAssignmentTest {

    private TestBook book;

    @BeforeEach
    void setUp() throws Exception {
        // Every test gets a new book, so assignments made in one test cannot reach another.
        book = new TestBook(TaxonomyWorkspaceType.GROUP_REPORTING);
    }

    @AfterEach
    void tearDown() {
        // Clears the scripted answers so a later test does not have its dialogs answered by this
        // test's handler.
        HeadlessUser.set(null);
    }

    @Test
    void wizardAssignsReportUnitsByNumberAfterTheUserConfirms() throws Exception {
        AssignmentTableContainer table = new AssignmentTableContainer();
        DimensionContainer units = table.getOrCreateDimensionContainer(DimensionType.REPORTUNIT.name(), DimensionContainer.REPORT_UNIT_DIMENSION_CONTAINER_NAME);
        // Two report-unit rows with no target yet: 100 has a unit whose name starts with that
        // number, and 300 has none.
        units.addOrUpdateAssignment(new ReportUnitAssignment("100", null), false);
        units.addOrUpdateAssignment(new ReportUnitAssignment("300", null), false);
        DimensionManager manager = new DimensionManager(book.tree(), book.book);
        manager.activate();
        // the mode dialog: "equal number" chosen; the preview: confirmed as proposed
        HeadlessUser.set(question -> {
            // One handler serves every dialog the wizard opens. Where a radio button labelled with
            // Nummer exists, it is selected, and each dialog is then committed. This way the mode
            // dialog picks matching by number and the preview is accepted unchanged; any other
            // question gets null.
            if (question instanceof XDialog) {
                LNRadioButton number = find((Container) ((XDialog) question).getContent(), "Nummer");
                if (number != null) {
                    number.setSelected(true);
                }
                ((XDialog) question).commit();
            }
            return null;
        });
        boolean changed = new AutomaticAssignmentWizardConfig.Builder().setContext(book.ui).setParentComponent(new FormPanel())
                .setDimensionManager(manager).setDimensionName(DimensionContainer.REPORT_UNIT_DIMENSION_CONTAINER_NAME)
                .setDimensionType(DimensionType.REPORTUNIT.name()).setParentCollection(book.view(book.book)).build().doMagic(table);
        // doMagic reports true because at least one row gained a target.
        assertTrue(changed);
        // The unit 100 Mutter AG is found by its leading number 100, while 300 matches no unit and
        // keeps no target.
        assertEquals(book.mother, units.findAssignment("100").getTarget());
        assertNull(units.findAssignment("300").getTarget());
    }

    @Test
    void logicsMatchReportUnitsByNameAndFieldsByIdAndAccountNumber() throws Exception {
        DimensionContainer units = new DimensionContainer(DimensionType.REPORTUNIT.name(), DimensionContainer.REPORT_UNIT_DIMENSION_CONTAINER_NAME);
        units.addOrUpdateAssignment(new ReportUnitAssignment("200 Tochter GmbH", null), false);
        units.addOrUpdateAssignment(new ReportUnitAssignment("Tochter", null), false);
        // Name matching needs the whole unit name: 200 Tochter GmbH reaches the daughter unit, but
        // the bare Tochter does not.
        new EqualNameAssignmentLogic(book.ui, book.view(book.book)).doAssignment(units);
        assertEquals(book.daughter, units.findAssignment("200 Tochter GmbH").getTarget());
        assertNull(units.findAssignment("Tochter").getTarget());

        DimensionContainer fields = new DimensionContainer(DimensionType.TAXONOMY_FIELD.name(), DimensionContainer.FIELD_DIMENSION_CONTAINER_NAME);
        fields.addOrUpdateAssignment(new FieldAssignment("4400_Umsatz"), false);
        fields.addOrUpdateAssignment(new FieldAssignment("4400 Erlöse"), false);
        // Id matching compares with the concept identifier, so 4400_Umsatz matches and 4400 Erlöse
        // does not.
        new EqualIDAssignmentLogic(book.ui, book.view(book.book)).doAssignment(fields);
        assertEquals(book.revenue, fields.findAssignment("4400_Umsatz").getTarget());
        assertNull(fields.findAssignment("4400 Erlöse").getTarget());
        // Run afterwards on the same container, matching by account number links 4400 Erlöse to
        // the revenue concept through the shared number 4400.
        new EqualAccountNumberAssignmentLogic(book.ui, book.view(book.book)).doAssignment(fields);
        assertEquals(book.revenue, fields.findAssignment("4400 Erlöse").getTarget());
    }

    /**
     * Searches the component tree depth first and returns the first radio button whose text
     * contains text, or null; a nested container is searched before its later siblings.
     */
    private static LNRadioButton find(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof LNRadioButton && ((LNRadioButton) component).getText().contains(text)) {
                return (LNRadioButton) component;
            }
            if (component instanceof Container) {
                LNRadioButton found = find((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
