/*
 * Runs the import dialog from a data source's panel, and from a report unit's panel, over rows
 * that a script table supplies. The rows go into two report units of a TestBook, as plain field
 * values, as deletions, or as table cells. The constructor creates the data source and an
 * assignment table that maps account 4400 and unit numbers 100 and 200 to the book's field and
 * units. useScript replaces the data source's script and rows before each run, and runImportDialog
 * clicks through the dialog by button text via HeadlessUser. facts exports what was stored and
 * keys it by unit name and field, so each test compares the outcome as one map.
 */
package com.calnolio.lib.grouprep1_client.importdialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.transformers.FixedOutputToInputMapping;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lib.grouprep1_client.TestBook;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentAssignmentTable;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentDataSource;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.ReportUnitAssignment;
import com.calnolio.lib.grouprep1_shared.etl.ReportBookDeleteValuesTransformerElement;
import com.calnolio.lib.grouprep1_shared.etl.ReportBookLoadValuesInTableElementTransformerElement;
import com.calnolio.lib.grouprep1_shared.etl.ReportBookLoadValuesTransformerElement;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.database.model.script.ScriptNode;
import com.calnolio.summa.servlet.model.structureio.columnhandler.StructureIO;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentTableContainer;
import com.calnolio.summa.shared.container.assignmentTable.DOMAssignment;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;
import com.calnolio.summa.shared.container.assignmentTable.FieldAssignment;
import com.calnolio.summa.shared.etl.fsa.DOMParameter;
import com.calnolio.summa.shared.etl.fsa.ScriptParameterContainer;
import com.calnolio.summa.shared.etl.fsa.ScriptTableContainer;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.ui_x.HeadlessUser;
import ln.ui_x.dialog.XDialog;

/**
 * G8: a data source's panel runs the import dialog (progress, review, data quality) over rows the
 * script reads, into two report units (fields, and a table through the in-table load element), and a
 * report unit's panel runs it for its data source; a row whose day cannot be read stops the import.
 */
class ImportDialogTest {

    private final TestBook book;
    private final long dataSource;

    /**
     * Creates the data source and the assignment table as the first children of their root
     * folders; every later lookup reads them back as child 0.
     */
    ImportDialogTest() throws Exception {
        book = new TestBook(TaxonomyWorkspaceType.GROUP_REPORTING);
        book.servlet.createInstanceDocumentDataSource(folder(true), TaxonomyWorkspaceType.GROUP_REPORTING, Name.valueOf("Buchhaltung"));
        book.servlet.createInstanceDocumentAssignmentTable(folder(false), TaxonomyWorkspaceType.GROUP_REPORTING, Name.valueOf("Zuordnung"));
        dataSource = book.imdb.read(() -> collection().getDataSourceRootFolder().getChild(0).getObjectID());
        long table = book.imdb.read(() -> collection().getAssignmentTableRootFolder().getChild(0).getObjectID());
        // the sources of earlier imports are assigned: the account and the two units' numbers
        AssignmentTableContainer assignments = new AssignmentTableContainer();
        // Account 4400 of the source rows is assigned to the book's revenue field.
        assignments.getOrCreateDimensionContainer(DimensionType.TAXONOMY_FIELD.name(), DimensionContainer.FIELD_DIMENSION_CONTAINER_NAME)
                .addOrUpdateAssignment(new FieldAssignment("4400", book.revenue.stringValue(), null), true);
        DimensionContainer units = assignments.getOrCreateDimensionContainer(DimensionType.REPORTUNIT.name(), DimensionContainer.REPORT_UNIT_DIMENSION_CONTAINER_NAME);
        // Unit numbers 100 and 200 of the source rows are assigned to the mother and daughter
        // units by object ID.
        units.addOrUpdateAssignment(new ReportUnitAssignment("100", String.valueOf(book.mother)), true);
        units.addOrUpdateAssignment(new ReportUnitAssignment("200", String.valueOf(book.daughter)), true);
        book.servlet.updateByAssignmentTableContainer(table, assignments);
    }

    /**
     * Clears the headless answers, so a handler left by a failing test cannot answer the next
     * test's dialogs.
     */
    @AfterEach
    void tearDown() {
        HeadlessUser.set(null);
    }

    @Test
    void rowsOfTheScriptAreImportedIntoTheReportUnits() throws Exception {
        useScript(row("100", "4400", "1000.5"), row("200", "4400", "-20"));
        runImportDialog(true);
        // 1000.5 is stored with two decimals, and the units show up by name, as "100 Mutter AG".
        assertEquals(Map.of("100 Mutter AG/4400_Umsatz", "1000.50", "200 Tochter GmbH/4400_Umsatz", "-20.00"), facts());
    }

    @Test
    void aRowWithAnUnreadableDayStopsTheImport() throws Exception {
        // 31.13.2024 has a month of 13, so the day cannot be read.
        useScript(row("100", "4400", "5"), row("100", "Stichtag", "31.13.2024"));
        // Assigns the Stichtag account to its field, so the second row reaches a date field rather
        // than staying unassigned.
        book.servlet.updateByAssignmentTableContainer(book.imdb.read(() -> collection().getAssignmentTableRootFolder().getChild(0).getObjectID()),
                withStichtag());
        runImportDialog(false);
        // Nothing is stored, not even the valid first row.
        assertEquals(Map.of(), facts());
    }

    @Test
    void aScriptsDeletionRowsDeleteTheUnitsValues() throws Exception {
        useScript(row("100", "4400", "1000.5"), row("200", "4400", "-20"));
        runImportDialog(true);
        // the next run deletes the mother's revenue (unit and account of its deletion rows) and loads nothing
        useScript(new ReportBookDeleteValuesTransformerElement(), "deleteRowColumns", row("100", "4400", ""));
        runImportDialog(true);
        assertEquals(Map.of("200 Tochter GmbH/4400_Umsatz", "-20.00"), facts());
    }

    /** A deletion row whose unit is "*" deletes the account's values in every unit. */
    @Test
    void aDeletionRowForEveryUnitDeletesTheValuesOfAllUnits() throws Exception {
        useScript(row("100", "4400", "1000.5"), row("200", "4400", "-20"));
        runImportDialog(true);
        // The unit "*" reaches both units, so both revenue values are deleted.
        useScript(new ReportBookDeleteValuesTransformerElement(), "deleteRowColumns", row("*", "4400", ""));
        runImportDialog(true);
        assertEquals(Map.of(), facts());
    }

    @Test
    void rowsOfTheInTableElementFillTheUnitsTable() throws Exception {
        long table = book.imdb.read(() -> collection().getAssignmentTableRootFolder().getChild(0).getObjectID());
        AssignmentTableContainer assignments = book.servlet.readAssignmentTableContainer(table);
        String share = book.imdb.read(() -> collection().getOrLoadTaxonomy().findNode(null, "Anteil").getElementID().stringValue());
        // Adds a table dimension "Beteiligungen" that assigns the source column "Anteil" to the
        // taxonomy element of that name.
        assignments.getOrCreateDimensionContainer(DimensionType.TABLE.name(), Text.valueOf("Beteiligungen"))
                .addOrUpdateAssignment(new DOMAssignment("Anteil", share), true);
        book.servlet.updateByAssignmentTableContainer(table, assignments);
        // Five values per row give all five script columns: unit, column, value, table and row
        // index.
        useScript(new ReportBookLoadValuesInTableElementTransformerElement(), "valueRowColumns",
                row("100", "Anteil", "80 %", "Beteiligungen", "0"), row("100", "Anteil", "20 %", "Beteiligungen", "1"));
        runImportDialog(true);
        // Table cells are keyed by table, column and row index instead of by field.
        assertEquals(Map.of("100 Mutter AG/Beteiligungen/Anteil/0", "80 %", "100 Mutter AG/Beteiligungen/Anteil/1", "20 %"), facts());
    }

    /** G8 per report unit: a unit's panel imports from the data source assigned to it. */
    @Test
    void aReportUnitsPanelImportsFromItsDataSource() throws Exception {
        useScript(row("100", "4400", "1000.5"));
        // Opens the dialog on the mother's panel instead of on the data source's.
        runImportDialog(true, book.mother);
        assertEquals(Map.of("100 Mutter AG/4400_Umsatz", "1000.50"), facts());
    }

    /** A source without a target is assigned in the review step ("Automatisch zuordnen" by ID), after which "Weiter" goes on. */
    @Test
    void aSourceAssignedInTheReviewStepIsImported() throws Exception {
        // The account is given as 4400_Umsatz, which has no assignment, so the review step reports
        // it as unassigned.
        useScript(row("100", "4400_Umsatz", "7"));
        HeadlessUser.set(question -> {
            // Every question is cast to XDialog here without a check; the test expects no other
            // kind of question.
            Container content = (Container) ((XDialog) question).getContent();
            if ("Daten importieren".equals(String.valueOf(((XDialog) question).getTitleData()))) {
                click(content, "Starten");
                click(content, "Weiter");
                assertFalse(button(content, "Weiter").isEnabled(), "unassigned source");
                click(content, "Automatisch zuordnen");
                click(content, "Weiter");
                click(content, "Fertig");
            } else {
                // The auto-assignment dialog is answered with matching by identical ID when that
                // option is shown, and every other dialog is committed.
                if (find(content, "Zuordnung bei identischer ID") != null) {
                    find(content, "Zuordnung bei identischer ID").setSelected(true);
                }
                ((XDialog) question).commit();
            }
            return null;
        });
        click(new DetailPanel(book.view(dataSource), point -> {
        }), "Daten importieren");
        assertEquals(Map.of("100 Mutter AG/4400_Umsatz", "7.00"), facts());
    }

    private void runImportDialog(boolean expectImport) throws Exception {
        runImportDialog(expectImport, dataSource);
    }

    /**
     * The user clicks "Daten importieren" on the node's panel; the data quality step offers the import only without critical
     * errors, and the user clicks it where it is offered.
     */
    private void runImportDialog(boolean expectImport, long node) throws Exception {
        // A one-element array, so the lambda can record whether the import was actually started.
        boolean[] imported = {false};
        HeadlessUser.set(question -> {
            if (question instanceof XDialog && "Daten importieren".equals(String.valueOf(((XDialog) question).getTitleData()))) {
                Container dialog = (Container) ((XDialog) question).getContent();
                // Start, then two steps forward, which lands on the data quality step.
                click(dialog, "Starten");
                click(dialog, "Weiter");
                click(dialog, "Weiter");
                AbstractButton next = button(dialog, "Fertig");
                // The import counts as offered only if the Fertig button is both visible and
                // enabled.
                assertEquals(expectImport, next.isVisible() && next.isEnabled(), "import offered");
                if (next.isVisible() && next.isEnabled()) {
                    next.doClick();
                    imported[0] = true;
                } else {
                    // the rows with critical errors are listed
                    SimpleTableReportViewer rows = viewer(dialog);
                    assertTrue(rows.isVisible() && rows.getTableModel().getRowCount() > 0, "critical rows listed");
                    click(dialog, "Abbrechen");
                }
            } else if (question instanceof XDialog) {
                ((XDialog) question).commit();
            }
            return null;
        });
        DetailPanel panel = new DetailPanel(book.view(node), point -> {
        });
        click(panel, "Daten importieren");
        // Also catches the case where no import dialog appeared at all, because then imported
        // stays false.
        assertEquals(expectImport, imported[0]);
    }

    /** The data source runs a script that loads its table's rows (unit, account, value) as values. */
    private void useScript(ScriptTableContainer.Row... rows) throws Exception {
        useScript(new ReportBookLoadValuesTransformerElement(), "valueRowColumns", rows);
    }

    /**
     * The script hands its table's rows (unit, account or table column, value, table, row index) to the element's columns, which
     * the edit controller names.
     */
    private void useScript(TransformerElement element, String columns, ScriptTableContainer.Row... rows) throws Exception {
        // The script columns are named from the first row's size, three or five, so all rows of
        // one call need the same length and at least one row must be given.
        DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
        Script script = new Script();
        StaticDataTypeBuilder text = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
        List<ColumnConfiguration> columnList = new ArrayList<>();
        for (String name : List.of("Einheit", "Konto", "Betrag", "Tabelle", "Zeile").subList(0, rows[0].getValues().size())) {
            columnList.add(new ColumnConfiguration(name, text));
        }
        ScriptTableElement table = new ScriptTableElement(columnList);
        script.addChild(context, table);
        script.addChild(context, element);
        // Maps the element's output columns to script columns by name; FieldID and ColumnID both
        // read "Konto", and an output with no entry here gets null.
        Map<String, String> inputs = Map.of("ReportUnitID", "Einheit", "FieldID", "Konto", "ColumnID", "Konto", "Value", "Betrag", "TableID", "Tabelle",
                "RowIndex", "Zeile");
        @SuppressWarnings("unchecked")
        List<FixedOutputToInputMapping> mappings = (List<FixedOutputToInputMapping>) ((AbstractDOMEditController<?>) element.getEditController())
                .getValue(null, columns);
        mappings.forEach(m -> m.setInputColumn(inputs.get(m.getOutputColumn())));
        ScriptTableContainer values = new ScriptTableContainer();
        values.getRows().addAll(List.of(rows));
        // In one write, a new script node is placed under the root, and the data source's panel
        // data is pointed at it, at the rows as the table element's parameter, and at the
        // assignment table.
        book.imdb.write(() -> {
            ScriptNode node = new ScriptNode(Name.valueOf("Import"), script);
            SummaRoot.current().getRootNode().addChild(node);
            InstanceDocumentDataSource source = IdentifiableManager.current().getIdentifiable(dataSource);
            Map<String, Object> data = source.getPanelData();
            data.put("scriptNodes", node);
            data.put("userDefinedParameterContainer", new ScriptParameterContainer(node.createIdentifiableView(),
                    List.of(new DOMParameter(table.getElementID(), values))));
            data.put("assignmentTable", (InstanceDocumentAssignmentTable) collection().getAssignmentTableRootFolder().getChild(0));
            source.setPanelData(data);
            return null;
        });
    }

    /**
     * Reads the current assignments and adds the Stichtag account to the taxonomy's Stichtag
     * field, keeping the existing assignments.
     */
    private AssignmentTableContainer withStichtag() throws Exception {
        AssignmentTableContainer assignments = book.servlet.readAssignmentTableContainer(
                book.imdb.read(() -> collection().getAssignmentTableRootFolder().getChild(0).getObjectID()));
        String day = book.imdb.read(() -> String.valueOf(collection().getOrLoadTaxonomy().findNode(null, "Stichtag").getElementID().stringValue()));
        assignments.getOrCreateDimensionContainer(DimensionType.TAXONOMY_FIELD.name(), DimensionContainer.FIELD_DIMENSION_CONTAINER_NAME)
                .addOrUpdateAssignment(new FieldAssignment("Stichtag", day, null), true);
        return assignments;
    }

    private static ScriptTableContainer.Row row(String... values) {
        List<Data> row = new ArrayList<>();
        for (String value : values) {
            row.add(VarChar.valueOf(value));
        }
        return new ScriptTableContainer.Row(row);
    }

    private InstanceDocumentCollection collection() throws Exception {
        return IdentifiableManager.current().getIdentifiable(book.book);
    }

    /**
     * Returns the data source root folder when the flag is true and the assignment table root
     * folder when it is false.
     */
    private long folder(boolean dataSources) throws Exception {
        return book.imdb.read(() -> dataSources ? collection().getDataSourceRootFolder().getObjectID() : collection().getAssignmentTableRootFolder().getObjectID());
    }

    private Map<String, String> facts() throws Exception {
        // Exports all facts of the book in the GroupReport format.
        List<Map<String, String>> rows = book.imdb.read(() -> StructureIO.exportFacts("GroupReport", Set.of(), Map.of("id", List.of(String.valueOf(book.book)))));
        Map<String, String> values = new TreeMap<>();
        for (Map<String, String> row : rows) {
            String unit = book.servlet.readInstanceDocumentName(Long.parseLong(row.get("ReportUnitID")));
            // Rows without a FieldID are table cells and are keyed as table/column/row index; the
            // TreeMap keeps the keys sorted.
            String cell = row.get("FieldID") != null ? row.get("FieldID") : row.get("TableID") + "/" + row.get("ColumnID") + "/" + row.get("RowIndex");
            values.put(unit + "/" + cell, row.get("Value"));
        }
        return values;
    }

    private static void click(Container container, String text) {
        button(container, text).doClick();
    }

    private static AbstractButton button(Container container, String text) {
        AbstractButton found = find(container, text);
        // Fails with an AssertionError naming the text when no button has it.
        return found != null ? found : fail(text);
    }

    /**
     * Searches depth-first and returns the first AbstractButton, checkboxes included, whose text
     * is exactly the given one, or null if there is none.
     */
    private static AbstractButton find(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton found = find((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first report viewer found depth-first, or null.
     */
    private static SimpleTableReportViewer viewer(Container container) {
        for (Component component : container.getComponents()) {
            SimpleTableReportViewer found = component instanceof SimpleTableReportViewer ? (SimpleTableReportViewer) component
                    : component instanceof Container ? viewer((Container) component) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Declared to return a button so that it can be used inside the conditional in button(),
     * although it always throws.
     */
    private static AbstractButton fail(String text) {
        throw new AssertionError("no button '" + text + "'");
    }
}
