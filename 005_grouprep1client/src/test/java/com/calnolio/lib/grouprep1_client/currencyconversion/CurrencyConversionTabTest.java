/*
 * Checks that the book's currency conversion tab reads closing and average rates from a
 * spreadsheet, and that saving the panel stores them in the book's panel data. The test adds a USD
 * report unit so the book has a foreign currency, and writes a workbook with Apache POI. It
 * answers the file chooser through HeadlessUser, then drives the detail panel through edit, the
 * import button and save. Last, it reads the stored rate list back.
 */
package com.calnolio.lib.grouprep1_client.currencyconversion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.lib.grouprep1_client.TestBook;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCurrencyConversionEntry;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentTaskUsersContainer;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.sarah.client.view.DefaultDPSectionModel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.filechooser.FileFilter;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ln.base_data.text.Name;
import ln.ui_x.HeadlessUser;

/** G6: the book's currency conversion tab takes the rates of an Excel file into the book. */
class CurrencyConversionTabTest {

    /**
     * JUnit creates and deletes this folder for each test, so the workbook file needs no clean-up.
     */
    @TempDir
    Path folder;

    @AfterEach
    void tearDown() {
        HeadlessUser.set(null);
    }

    @Test
    void ratesOfAnExcelFileAreImportedAndSaved() throws Exception {
        TestBook book = new TestBook(TaxonomyWorkspaceType.GROUP_REPORTING);
        // A unit with USD as its currency is added to the book's report-unit folder, so the book
        // has a USD rate that the import can fill.
        long units = book.servlet.readReportUnitFolderOID(book.book);
        book.servlet.createInstanceDocuments(units, List.of(InstanceDocumentContainer.InstanceDocumentContainerBuilder.create()
                .setReportElementName("300 US Inc.").setCurrencyContainer(InstanceDocumentCollectionCurrencyContainer.createNewCurrencyContainer(Name.valueOf("USD"), 2))
                .setDataCollectionUsersContainer(new InstanceDocumentTaskUsersContainer()).setApproveUsersContainer(new InstanceDocumentTaskUsersContainer())
                .setSendUsersContainer(new InstanceDocumentTaskUsersContainer()).build()), TaxonomyWorkspaceType.GROUP_REPORTING);
        // period, from, to, closing rate, average rate; a row of another currency pair is passed over
        File file = folder.resolve("kurse.xlsx").toFile();
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Sheet sheet = workbook.createSheet("CurrencyConversions");
            // The header takes row 0; the CHF row's 9.0 differs from both expected rates, so
            // taking that row instead of the EUR row would fail the asserts.
            row(sheet, 0, "Periode", "Von", "Nach", "Stichtag", "Durchschnitt");
            row(sheet, 1, "2024-12", "EUR", "USD", 1.1, 1.05);
            row(sheet, 2, "2024-12", "CHF", "USD", 9.0, 9.0);
            workbook.write(out);
        }
        // Only a question that comes with a file filter, the file chooser, is answered, with the
        // workbook; all other questions get null.
        HeadlessUser.set(question -> question instanceof FileFilter ? file : null);

        DetailPanel panel = new DetailPanel(book.view(book.book), point -> {
        });
        // Edit, import, save: the rates are checked only after save, against the panel data read
        // back from the book.
        panel.edit();
        button(panel, "Aus MS Excel").doClick();
        panel.save();

        @SuppressWarnings("unchecked")
        List<InstanceDocumentCurrencyConversionEntry> rates = (List<InstanceDocumentCurrencyConversionEntry>) DefaultDPSectionModel.readPanelData(book.book)
                .get("currencyConversionList");
        // The USD entry is found by currency name, and orElseThrow fails the test if the import
        // left no USD entry.
        InstanceDocumentCurrencyConversionEntry usd = rates.stream().filter(e -> e.getCurrency().getCurrencyName().stringValue().equals("USD")).findFirst().orElseThrow();
        // The closing rate becomes the instant rate and the average rate becomes the duration
        // rate, each compared within 1e-9.
        assertEquals(1.1, usd.getInstantRate(), 1e-9);
        assertEquals(1.05, usd.getDurationRate(), 1e-9);
    }

    /**
     * Writes values into the given 0-based row: Double values become numeric cells, and anything
     * else becomes a text cell through String.valueOf, so the period stays text.
     */
    private static void row(Sheet sheet, int index, Object... values) {
        Row row = sheet.createRow(index);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Double) {
                row.createCell(i).setCellValue((Double) values[i]);
            } else {
                row.createCell(i).setCellValue(String.valueOf(values[i]));
            }
        }
    }

    /**
     * Searches depth first for the first button whose text equals text exactly; it returns null
     * when none is found, and then the doClick call above throws.
     */
    private static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton found = button((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
