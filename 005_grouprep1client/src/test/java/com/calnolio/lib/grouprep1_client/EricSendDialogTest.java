/*
 * Checks that a report unit's ERiC send dialog builds the unit's XBRL document and gets it
 * validated by a locally started EricService. The first test calls the dialog directly; the second
 * clicks the "Daten senden" link of the unit's detail panel. The private book helper starts the
 * service and points the client at it through a system property. It then builds a group-reporting
 * book whose taxonomy holds the concepts the document needs, and imports the unit's facts. Every
 * user answer comes from the HeadlessUser handler, and tearDown undoes the handler, the property
 * and the running service so no test leaks into the next.
 */
package com.calnolio.lib.grouprep1_client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.NamespaceElement;
import com.calnolio.common.dom.taxonomy.elements.NamespaceRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.treedatanodes.InstanceDocumentTreeDataNode;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import ericservice.EricService;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import ln.ui_x.HeadlessUser;
import ln.ui_x.dialog.XDialog;

/**
 * G16: the send dialog of a report unit writes its XBRL document and has it validated by the e-filing
 * service (a stand-in on this machine that answers as ERiC does); the unit's panel shows the answer.
 */
class EricSendDialogTest {

    /**
     * Set by book and stopped in tearDown; it stays null in a test that never calls book, hence
     * the null check there.
     */
    private EricService eric;

    @AfterEach
    void tearDown() {
        // Removes the scripted user so a later test never gets this test's answers.
        HeadlessUser.set(null);
        // Clears the service address set in book, so it cannot point a later test at a port that
        // is already closed.
        System.clearProperty("calnolio.ericHost");
        if (eric != null) {
            eric.stop();
        }
    }

    /**
     * A book with the report unit "100 Mutter AG" (a group-reporting book: the stand-in's licence allows no report unit in an
     * e-balance book) with the e-balance taxonomy's elements it needs and its values, the tax number given; the service runs.
     */
    private TestBook book(Path sent, String taxNumber) throws Exception {
        // Port 0 lets the service take any free port, which port() then reports; the map's key is
        // the same version text the collection is given a few lines below.
        eric = EricService.start(0, sent, Map.of("41.2", "ERiC 41.2"));
        // Points the code under test at the service just started, using the port it actually got.
        System.setProperty("calnolio.ericHost", "http://127.0.0.1:" + eric.port() + "/eric");
        TestBook book = new TestBook(TaxonomyWorkspaceType.GROUP_REPORTING);
        // All taxonomy edits run inside one write of the book's database; the lambda returns null
        // because the write yields nothing needed here.
        book.imdb.write(() -> {
            InstanceDocumentCollection collection = IdentifiableManager.current().getIdentifiable(book.book);
            collection.setEricVersion("41.2");
            // One execution context serves every addChild and setIdentifier call of this build.
            DefaultDOMExecutionContext context = new DefaultDOMExecutionContext();
            Taxonomy taxonomy = collection.getTaxonomyForEditing();
            NamespaceRootElement namespaces = taxonomy.getChildByClassType(NamespaceRootElement.class);
            NamespaceElement gaap = new NamespaceElement();
            namespaces.addChild(context, gaap);
            // The prefix set here is the one the first test expects on the written fact's tag,
            // "de-gaap-ci:bs.ass".
            gaap.getEditController().setValue(null, "keyPrefix", "de-gaap-ci");
            gaap.getEditController().setValue(null, "keyNamespace", "http://www.xbrl.de/taxonomies/de-gaap-ci-2020-04-01");
            ConceptRootElement concepts = taxonomy.getChildByClassType(ConceptRootElement.class);
            // A container tied to the namespace holds the concept bs.ass, whose fact the first
            // test reads back from the XBRL.
            TaxonomyContainerElement balanceSheet = new TaxonomyContainerElement();
            concepts.addChild(context, balanceSheet);
            balanceSheet.setIdentifier(context, "LN_Bilanz");
            balanceSheet.getEditController().setValue(null, "keyNamespaceElement", gaap);
            ConceptElement assets = new ConceptElement();
            // The data type is set before the concept is added; a currency value is what the test
            // later finds written with a unitRef and two decimals.
            assets.getEditController().setValue(null, "keyDataType", DataType.VALUE_IN_LOCAL_CURRENCY);
            balanceSheet.addChild(context, assets);
            assets.setIdentifier(context, "bs.ass");
            // These general-information concepts hold the fiscal year's begin and end, the tax
            // number and the company name, all of which the service's log is expected to repeat.
            TestBook.concept(concepts, "genInfo.report.period.fiscalYearBegin", DataType.DATE, context);
            TestBook.concept(concepts, "genInfo.report.period.fiscalYearEnd", DataType.DATE, context);
            TestBook.concept(concepts, "genInfo.company.id.idNo.type.companyId.ST13", DataType.SINGLE_LINE_TEXT, context);
            TestBook.concept(concepts, "genInfo.company.id.name", DataType.SINGLE_LINE_TEXT, context);
            // Stores the edited taxonomy back into the collection so that the fact import below
            // finds its concepts.
            collection.storeTaxonomy(taxonomy, false);
            return null;
        });
        // Tab-separated rows: a header, then one row per fact with unit id, field id and value;
        // dates are given in day.month.year form.
        book.importFacts("ReportUnitID\tFieldID\tValue", book.mother + "\tbs.ass\t1000", book.mother + "\tgenInfo.report.period.fiscalYearBegin\t01.01.2024",
                book.mother + "\tgenInfo.report.period.fiscalYearEnd\t31.12.2024", book.mother + "\tgenInfo.company.id.idNo.type.companyId.ST13\t" + taxNumber,
                book.mother + "\tgenInfo.company.id.name\tMutter AG");
        return book;
    }

    @Test
    void xbrlOfTheReportUnitIsValidatedByTheService(@TempDir Path sent) throws Exception {
        // This tax number has 13 digits, so validation is expected to pass, unlike the three-digit
        // number of the second test.
        TestBook book = book(sent, "5133081508159");

        // "Validieren" is chosen when the dialog opens; the user starts it
        HeadlessUser.set(question -> {
            // Only dialogs are committed, which starts "Validieren"; every other question gets
            // null.
            if (question instanceof XDialog) {
                ((XDialog) question).commit();
            }
            return null;
        });
        InstanceDocumentTreeDataNode unit = (InstanceDocumentTreeDataNode) book.servlet.readTaxonomyElement(book.mother);
        // showDialog runs to its end within this call and returns the service's result together
        // with the XBRL bytes that were sent.
        EricSendDialog.ShowResult result = EricSendDialog.showDialog(book.ui, unit);

        // the service checked the document it was sent and answers it with its log
        assertTrue(result.getResult().isSuccess(), result.getResult().getLog());
        assertTrue(result.getResult().getLog().contains("'Mutter AG'"), result.getResult().getLog());
        // The dates come back in year-month-day order, not the day.month.year form of the import.
        assertTrue(result.getResult().getLog().contains("2024-01-01 bis 2024-12-31, Steuernummer 5133081508159"), result.getResult().getLog());
        // Parses the bytes that were sent, to check the fact itself rather than only the service's
        // log.
        Element xbrl = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(result.getXbrlData())).getDocumentElement();
        Element fact = (Element) xbrl.getElementsByTagName("de-gaap-ci:bs.ass").item(0);
        // The imported 1000 is written with two decimals and the currency unit.
        assertEquals("1000.00", fact.getTextContent());
        assertEquals("EUR", fact.getAttribute("unitRef"));
    }

    /** G16: after a unit's "Daten senden" its panel shows the service's answer, a validation's findings, and saves the XBRL file where chosen. */
    @Test
    void answerOfTheServiceIsShownWithItsFindings(@TempDir Path sent) throws Exception {
        // A three-digit tax number, which the service is expected to report as one finding.
        TestBook book = book(sent, "123");
        InstanceDocumentTreeDataNode unit = (InstanceDocumentTreeDataNode) book.servlet.readTaxonomyElement(book.mother);
        File saved = sent.resolve("Mutter.xml").toFile();
        List<String> findings = new ArrayList<>();
        // the user starts "Validieren"; in the answer's dialog reads the findings and chooses to save the file
        HeadlessUser.set(question -> {
            // The dialog's table holds one row per finding; the last column of each row is the
            // finding's text.
            if (question instanceof XDialog dialog) {
                for (JTable table : GroupReportClientFixture.find(dialog.getContent(), JTable.class)) {
                    for (int row = 0; row < table.getRowCount(); row++) {
                        findings.add(String.valueOf(table.getValueAt(row, table.getColumnCount() - 1)));
                    }
                }
                // Choosing "XBRL-Datei speichern" before commit makes the flow ask for a file,
                // which the handler answers below.
                GroupReportClientFixture.find(dialog.getContent(), LNRadioButton.class).stream().filter(option -> option.getText().equals("XBRL-Datei speichern"))
                        .forEach(option -> option.setSelected(true));
                dialog.commit();
            }
            // A File question gets the target in the temporary directory; dialogs are committed
            // above and answered null.
            return question instanceof File ? saved : null;
        });
        // the unit's panel as in an e-balance book, whose units the licence keeps out of the stand-in
        DPSection section = DPSection.create(InstanceDocumentDPSection.class.getName(), new DetailPanel(unit, point -> { }),
                model -> model.set("taxonomyWorkspaceType", TaxonomyWorkspaceType.E_BALANCE));
        // The click runs the whole send flow before returning, so the assertions below see its
        // results.
        GroupReportClientFixture.find(section, LNHyperlink.class).stream().filter(link -> link.getText().equals("Daten senden")).forEach(AbstractButton::doClick);

        // Exactly one finding is expected, naming the number and the 13 digits it lacks.
        assertEquals(List.of("Die Steuernummer '123' hat nicht 13 Ziffern."), findings);
        // The saved file holds the fact element, so the save option took effect.
        assertTrue(Files.readString(saved.toPath()).contains("<de-gaap-ci:bs.ass"));
    }
}

