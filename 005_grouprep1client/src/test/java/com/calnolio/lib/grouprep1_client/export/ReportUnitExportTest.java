/*
 * Exports two partner report units, whose intercompany balances differ, from their folder's panel
 * and reads the resulting files back. The constructor builds a cube over the partner dimension
 * with receivables and payables linked by a reconciliation and uploads the taxonomy. It then
 * switches on the book's IC adjustment and saves each unit's value toward its partner. The tests
 * answer the export and configuration dialogs through HeadlessUser, click the folder panel's
 * links, and check the text of each PDF or the cell rows of the workbook. Some tests first change
 * the taxonomy or the stored PDF settings and upload again before exporting.
 */
package com.calnolio.lib.grouprep1_client.export;

import static com.calnolio.lib.grouprep1_client.GroupReportClientFixture.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.ReconciliationRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lib.grouprep1_client.GroupReportClientFixture;
import com.calnolio.lib.grouprep1_client.useraction.TaxonomyUserActionUtil;
import com.calnolio.lib.grouprep1_shared.container.DimensionPresentationOption;
import com.calnolio.lib.grouprep1_shared.container.PDFExportInformationContainer;
import com.calnolio.lib.grouprep1_shared.container.SummaInstanceDocumentValueManager;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.container.ZippedTaxonomy;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentEditorServlet;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.TaxonomyElementUploadServlet;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.summa.shared.communication.servlet.imdb.ReportBookWriteFactsServlet;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JTable;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

import ln.ui_x.HeadlessUser;
import ln.ui_x.dialog.XDialog;

/**
 * The exports of two partner report units, "Mutter AG" with receivables of 1234.56 toward
 * "Tochter GmbH", which reports payables of 800.00 toward "Mutter AG", from the panel of their
 * folder.
 */
class ReportUnitExportTest {

    /**
     * Field initialisers run before the constructor body, so the book exists when the constructor
     * creates the units under its "Berichtseinheiten" node.
     */
    private final GroupReportClientFixture fixture = new GroupReportClientFixture();
    private final TreeDataNode book = fixture.createBook("Konzern 2024");
    /**
     * Assigned in the constructor once the units exist; every export link is clicked on this
     * folder's panel.
     */
    private final TreeDataNode folder;
    private Taxonomy taxonomy;
    private ConceptElement payables;
    /**
     * The taxonomy container holding the cube; one test renames it and adds a second cube to it.
     */
    private final TaxonomyContainerElement container = new TaxonomyContainerElement();

    /**
     * The order matters as built here: units first, then the taxonomy elements and their upload,
     * then the IC setting on the book, and only then the saved values, whose field keys need the
     * partner elements of the uploaded units.
     */
    ReportUnitExportTest() throws Exception {
        fixture.createReportUnits(fixture.node("Konzern 2024", "Berichtseinheiten"), "Mutter AG", "EUR", "Tochter GmbH", "EUR");
        folder = fixture.node("Konzern 2024", "Berichtseinheiten");
        TreeDataNode mother = fixture.node("Konzern 2024", "Berichtseinheiten", "Mutter AG");
        TreeDataNode daughter = fixture.node("Konzern 2024", "Berichtseinheiten", "Tochter GmbH");
        // a cube over the partner dimension; the mother's receivables are reconciled with the daughter's payables
        taxonomy = TaxonomyUserActionUtil.getTaxonomy(fixture.context, book.getObjectID(), TaxonomyWorkspaceType.GROUP_REPORTING);
        DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
        ReconciliationRootElement reconciliations = taxonomy.getReconciliationRoot();
        // Reconciliations are switched on for the book's taxonomy before one is added.
        reconciliations.getEditController().setValue(null, "keyActive", true);
        CubeElement cube = new CubeElement();
        // Putting the partner dimension on the cube keys each value by the partner unit, which
        // save() supplies.
        cube.getDimensionList().add(reconciliations.getPartnerDimension());
        // The container is attached to the root first and the cube to the container, and
        // identifiers are set only after each element is in the tree.
        taxonomy.getRootElementUI().addChild(context, container);
        container.addChild(context, cube);
        cube.setIdentifier(context, "IC-Salden");
        ConceptElement receivables = new ConceptElement();
        payables = new ConceptElement();
        cube.addChild(context, receivables);
        cube.addChild(context, payables);
        receivables.setIdentifier(context, "Forderungen");
        payables.setIdentifier(context, "Verbindlichkeiten");
        ReconciliationElement reconciliation = new ReconciliationElement();
        // Receivables are the receiving side and payables the supplying side, under the key names
        // the edit controller uses.
        reconciliation.getEditController().setValue(null, "receiverFields", List.of(receivables));
        reconciliation.getEditController().setValue(null, "suppliereFields", List.of(payables));
        reconciliation.getEditController().setValue(null, "keyDetailType", AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY);
        reconciliations.addChild(context, reconciliation);
        // Uploads the whole taxonomy as a zipped taxonomy to the book; later changes to the
        // taxonomy take effect only through another upload like this.
        ServletAccess.get(TaxonomyElementUploadServlet.class).executeWritingUploadTaxonomyElementFile(book.getObjectID(), new ZippedTaxonomy(taxonomy));
        // the book reconciles its units (its panel's IC adjustment)
        DetailPanel bookPanel = new DetailPanel(fixture.node("Konzern 2024"), point -> { });
        bookPanel.edit();
        bookPanel.getSections().get(0).getDPSectionModel().set("keyIsICAdjustmentActivated", true);
        bookPanel.save();
        // The mother reports 1234.56 of receivables toward the daughter, and the daughter reports
        // -800.00 of payables toward the mother.
        save(mother, receivables, daughter, 123456);
        save(daughter, payables, mother, -80000);
    }

    /** The unit's value of the field toward the partner, saved as the editor saves it. */
    private void save(TreeDataNode unit, ConceptElement field, TreeDataNode partner, long cents) throws Exception {
        SummaInstanceDocumentValueManager values = TaxonomyUserActionUtil.createValueManager(fixture.context, unit, taxonomy, true, true);
        values.write().setCalculationValue(InstanceDocumentValueManager.createFieldKey(field,
                List.of(ServletAccess.get(InstanceDocumentCollectionServlet.class).readPartnerDimensionElementUUID(partner.getObjectID()))),
                new FormattedNumber(cents, 2, false));
        ServletAccess.get(TaxonomyElementUploadServlet.class).executeWritingSaveInstanceDocumentData(unit.getObjectID(),
                values.createContainerWithValueEntriesForPersistence(false), false);
        ServletAccess.get(ReportBookWriteFactsServlet.class).executeWritingIsICDataCollected(unit.getObjectID(), true);
    }

    /** The user of the export dialog chooses the target and presses OK. */
    private static void answerDialog(File target) {
        HeadlessUser.set(question -> {
            if (question instanceof XDialog) {
                find(((XDialog) question).getContent(), LNFileNameEditor.class).get(0).setFile(target);
                ((XDialog) question).commit();
            }
            return null;
        });
    }

    /** Runs the action of the folder panel's link. */
    private void folderAction(String link) throws Exception {
        // Throws when no link has that text; afterwards the headless answers are cleared, so a
        // handler set for this action cannot answer later questions.
        find(new DetailPanel(folder, point -> { }), LNHyperlink.class).stream().filter(l -> l.getText().equals(link)).findFirst().orElseThrow()
                .doClick();
        HeadlessUser.set(null);
    }

    /**
     * PdfReader counts pages from 1, and each page's text is followed by a newline.
     */
    private static String text(File pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
        }
        return text.toString();
    }

    /** The folder's PDF configuration: individually, the cube and the reconciliation (its differences only). */
    private void configurePdf() throws Exception {
        configurePdf("IC-Salden");
    }

    /** The folder's PDF configuration: individually, the element and the reconciliation (its differences only). */
    private void configurePdf(String element) throws Exception {
        // In the configuration dialog, ticks the checkboxes for the individual configuration and
        // for the IC reconciliation export. It also marks column 1 of every table row whose
        // trimmed column 0 text equals the element, then commits the dialog.
        HeadlessUser.set(question -> {
            if (question instanceof XDialog) {
                java.awt.Component content = ((XDialog) question).getContent();
                for (PanelCheckBox box : find(content, PanelCheckBox.class)) {
                    if (box.getText().equals("Konfiguration individuell festlegen") || box.getText().equals("IC-Abstimmung exportieren")) {
                        box.setValue(true);
                    }
                }
                JTable elements = find(content, JTable.class).get(0);
                for (int row = 0; row < elements.getRowCount(); row++) {
                    if (String.valueOf(elements.getValueAt(row, 0)).trim().equals(element)) {
                        elements.setValueAt(true, row, 1);
                    }
                }
                ((XDialog) question).commit();
            }
            return null;
        });
        folderAction("PDF-Export konfigurieren");
    }

    /** The texts of the PDF files the folder's units are exported to, by file name. */
    private Map<String, String> exportPdf() throws Exception {
        // A fresh temporary directory holds only this export's files, and the TreeMap keys them by
        // file name.
        File directory = Files.createTempDirectory("pdf").toFile();
        answerDialog(directory);
        folderAction("PDF-Dokument erstellen");
        Map<String, String> texts = new TreeMap<>();
        for (File file : directory.listFiles()) {
            texts.put(file.getName(), text(file));
        }
        return texts;
    }

    /** G13: the units as one PDF file each, with their values and the IC differences. */
    @Test
    void reportUnitsAreWrittenAsPdfFilesWithTheirValues() throws Exception {
        // The PDF configuration must be stored before the export link is clicked.
        configurePdf();
        Map<String, String> texts = exportPdf();
        assertEquals(Set.of("Konzern 2024 - Mutter AG.pdf", "Konzern 2024 - Tochter GmbH.pdf"), texts.keySet());
        String mother = texts.get("Konzern 2024 - Mutter AG.pdf");
        assertTrue(mother.contains("Forderungen 1234.56") && mother.contains("Berichtseinheit: Mutter AG"), mother);
        // the reconciliation with the daughter: 1234.56 received against 800.00 supplied
        assertTrue(mother.contains("IC-Abstimmung\n") && mother.contains("Mutter AG als Leistungsempf\u00e4nger") && mother.contains("EUR -800.00")
                && mother.contains("434.56"), mother);
        String daughter = texts.get("Konzern 2024 - Tochter GmbH.pdf");
        assertTrue(daughter.contains("Verbindlichkeiten -800.00") && daughter.contains("Tochter GmbH als Leistungserbringer"), daughter);
    }

    /** With the differences only, units whose values agree get no reconciliation chapter. */
    @Test
    void reconciledUnitsHaveNoReconciliationChapter() throws Exception {
        // The daughter now reports -1234.56, which matches the mother's 1234.56 exactly.
        save(fixture.node("Konzern 2024", "Berichtseinheiten", "Tochter GmbH"), payables, fixture.node("Konzern 2024", "Berichtseinheiten", "Mutter AG"),
                -123456);
        configurePdf();
        String mother = exportPdf().get("Konzern 2024 - Mutter AG.pdf");
        // With no difference left and only differences exported, neither the chapter heading nor
        // the receiver wording appears, although the value still does.
        assertTrue(mother.contains("Forderungen 1234.56") && !mother.contains("IC-Abstimmung\n") && !mother.contains("Leistungsempf"), mother);
    }

    /** A cube added to an exported container after the configuration has no settings of its own; the export takes it with the container. */
    @Test
    void cubeAddedToAnExportedContainerIsExported() throws Exception {
        DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
        // The container gets an identifier and is uploaded so that the configuration dialog can
        // list it as "Bilanz".
        container.setIdentifier(context, "Bilanz");
        ServletAccess.get(TaxonomyElementUploadServlet.class).executeWritingUploadTaxonomyElementFile(book.getObjectID(), new ZippedTaxonomy(taxonomy));
        configurePdf("Bilanz");
        // This cube is added and uploaded only after the configuration was stored, so the stored
        // settings have no entry for it.
        CubeElement added = new CubeElement();
        container.addChild(context, added);
        added.setIdentifier(context, "Anhang");
        ServletAccess.get(TaxonomyElementUploadServlet.class).executeWritingUploadTaxonomyElementFile(book.getObjectID(), new ZippedTaxonomy(taxonomy));
        String mother = exportPdf().get("Konzern 2024 - Mutter AG.pdf");
        assertTrue(mother != null && mother.contains("Anhang") && mother.contains("Forderungen 1234.56"), mother);
    }

    /** The cube as a table per partner and segment, where the new segment dimension has no elements yet: no table is split off. */
    @Test
    void cubeSplitByADimensionWithoutElementsIsExported() throws Exception {
        DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
        CubeElement cube = (CubeElement) taxonomy.findNode(context, "IC-Salden");
        DimensionElement segment = new DimensionElement();
        // The segment dimension becomes a sibling of the partner dimension under the same parent,
        // and then a second dimension of the cube.
        cube.getDimensionList().get(0).getParent().addChild(context, segment);
        segment.setIdentifier(context, "Segment");
        cube.getDimensionList().add(segment);
        ServletAccess.get(TaxonomyElementUploadServlet.class).executeWritingUploadTaxonomyElementFile(book.getObjectID(), new ZippedTaxonomy(taxonomy));
        configurePdf();
        // both dimensions set to "Dimensionselemente als Bezeichner verwenden", as the element settings store it
        InstanceDocumentEditorServlet settings = ServletAccess.get(InstanceDocumentEditorServlet.class);
        // Reads the folder's stored PDF settings; the cube's entry is the one configurePdf marked.
        PDFExportInformationContainer pdf = settings.readPDFExportInformationContainer(folder.getObjectID(), false);
        // Every dimension of the cube, partner and segment alike, is set to the table identifier
        // option.
        pdf.getExportValues().get(cube.getUUID()).getDimensions().replaceAll((dimension, option) -> DimensionPresentationOption.TABLE_IDENTIFIER);
        settings.updatePDFExportInformation(folder.getObjectID(), pdf);
        String mother = exportPdf().get("Konzern 2024 - Mutter AG.pdf");
        // The segment has no elements, so its only column is the sum.
        assertTrue(mother != null && mother.contains("Segment(Summe)"), mother);
    }

    /** G14: the folder's units in one workbook, a row per unit and value. */
    @Test
    void reportUnitsAreWrittenToAWorkbookWithTheirValues() throws Exception {
        // The target is a file, not a directory, because this export writes a single workbook.
        File workbook = new File(Files.createTempDirectory("xlsx").toFile(), "Konzern.xlsx");
        answerDialog(workbook);
        folderAction("Nach MS Excel exportieren");

        List<String> rows = new java.util.ArrayList<>();
        try (Workbook read = WorkbookFactory.create(workbook)) {
            for (Sheet sheet : read) {
                for (Row row : sheet) {
                    StringBuilder cells = new StringBuilder();
                    // Cells are joined with '|' so that whole cells can be matched; a numeric cell
                    // prints as a double, which is why the daughter's -800.00 appears as -800.0
                    // below.
                    row.forEach(cell -> cells.append(cell).append('|'));
                    rows.add(cells.toString());
                }
            }
        }
        assertTrue(rows.stream().anyMatch(row -> row.startsWith("Mutter AG|") && row.contains("|Forderungen|") && row.contains("|1234.56|")), rows::toString);
        assertTrue(rows.stream().anyMatch(row -> row.startsWith("Tochter GmbH|") && row.contains("|Verbindlichkeiten|") && row.contains("|-800.0|")),
                rows::toString);
    }
}
