/*
 * Writes the section's currency conversion list into a new Excel workbook. doExecute shows
 * ExcelExportDialog and formats the chosen first month as a period string. It finds the
 * group-currency entry in the section model's "currencyConversionList". It then writes one header
 * row plus one row per other currency, with source, target, closing and average rate. Excel and
 * I/O errors end in an error message. A missing group currency throws an IllegalStateException out
 * of the action. ImportRatesFromExcelAction reads the same sheet name and column order back.
 */
package com.calnolio.lib.grouprep1_client.currencyconversion;

import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCurrencyConversionEntry;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.time.Month;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_util.FormatUtil;

import calnolio.plaf.jre.service.excel.JREExcelUtil;
import calnolio.service.excel.ExcelException;
import calnolio.service.excel.ExcelHandler;
import calnolio.service.excel.ExcelSheet;
import calnolio.service.excel.ExcelVersion;
import calnolio.service.excel.ExcelWorkbook;

/**
 * Exportiert Wechselkurse als MS-Excel-Datei.
 *
 */
class ExportRatesToExcelAction extends ClientUserAction {

    private final DPSectionModel sectionModel;

    ExportRatesToExcelAction(UIContext context, DPSectionModel sectionModel) {
        super(context, UIText.DE("Wechselkurse nach MS Excel exportieren"));
        this.sectionModel = sectionModel;
    }

    @Override
    protected void doExecute(ActionEvent e) {
        ExcelExportDialog.ExcelExportResult result = ExcelExportDialog.showExportDialog(getUIContext());

        // Cancel ends the action before any file is touched.
        if (result.wasDialogCanceled()) {
            return;
        }

        File file = result.getFile();

        Month firstMonth = result.getFirstMonth();

        // Builds the period text shared by every data row: the year followed by the month padded
        // to two digits, so month 7 becomes "07" after the year.
        String month = firstMonth.getYear() + FormatUtil.fillLeadingZero(Integer.toString(firstMonth.getMonthOfYear()), 2);

        // The section model must hold a List of conversion entries under this key. The cast is
        // unchecked and is not verified here.
        @SuppressWarnings("unchecked")
        List<InstanceDocumentCurrencyConversionEntry> currencyConversionEntries = (List<InstanceDocumentCurrencyConversionEntry>) sectionModel
            .get("currencyConversionList");

        try {

            ExcelVersion excelVersion = result.getExcelVersion();
            // checkFileForWriting takes the extension of the selected Excel version. The returned
            // file, not the raw choice, is the one created and written.
            File checkedFile = LisaFileSupport.checkFileForWriting(file, excelVersion.getFileExtension(),
                getUIContext().getUiContainer().getXWindow());
            // File.createNewFile returns false without error when the file already exists, and
            // that result is not checked.
            checkedFile.createNewFile();

            ExcelWorkbook workbook = ExcelHandler.get().createWorkbook(excelVersion);

            // Erstelle das neue Tabellenblatt
            ExcelSheet sheet = workbook.appendSheet("CurrencyConversions"); // $NON-NLS-$
            // Five columns, matching the five header cells and the five values in each data row.
            sheet.insertColumns(0, 5);

            // Erstelle die Header-Zeile (mit Spaltendaten)

            sheet.insertRows(0, 1);
            sheet.getOrCreateRow(0).insertCells(0, 5);
            sheet.getOrCreateCell(0, 0).setValue("Period", false);
            sheet.getOrCreateCell(0, 1).setValue("SourceCurrency", false);
            sheet.getOrCreateCell(0, 2).setValue("TargetCurrency", false);
            sheet.getOrCreateCell(0, 3).setValue("ClosingExchangeRate", false);
            sheet.getOrCreateCell(0, 4).setValue("AverageExchangeRate", false);

            // The first entry flagged as group currency is used. The IllegalStateException below
            // is not caught by the ExcelException/IOException handler, so it propagates out of
            // doExecute.
            InstanceDocumentCollectionCurrencyContainer groupCurrency = null;

            // Suche die Konzernwährung
            for (InstanceDocumentCurrencyConversionEntry entry : currencyConversionEntries) {
                if (entry.isGroupCurrencyEntry()) {
                    groupCurrency = entry.getCurrency();
                    break;
                }
            }

            if (groupCurrency == null) {
                throw new IllegalStateException("no group currency found!");
            }

            // Data starts under the header row at index 0. rowNr advances only for written rows,
            // so skipping the group entry leaves no gap.
            int rowNr = 1;

            for (InstanceDocumentCurrencyConversionEntry entry : currencyConversionEntries) {

                if (entry.isGroupCurrencyEntry()) {
                    continue;
                }

                sheet.insertRows(rowNr, 1);
                sheet.getOrCreateRow(rowNr).insertCells(0, 5);

                // The source currency is always the group currency and the target is the entry's
                // own currency; the import action matches rows on exactly these two columns.
                sheet.getOrCreateCell(rowNr, 0).setValue(month, false);
                sheet.getOrCreateCell(rowNr, 1).setValue(groupCurrency.getCurrencyName(), false);
                sheet.getOrCreateCell(rowNr, 2).setValue(entry.getCurrency().getCurrencyName(), false);
                sheet.getOrCreateCell(rowNr, 3).setValue(entry.getInstantRate(), false);
                sheet.getOrCreateCell(rowNr, 4).setValue(entry.getDurationRate(), false);

                rowNr++;

            }

            // The success message appears only after writeTo returns without an exception.
            ExcelHandler.get().writeTo(workbook, JREExcelUtil.getFileURI(checkedFile));
            LNOptionPane.showInformationMessage(getUIContext().getUiContainer(),
                UIText.DE("Wechselkurse exportieren"), UIText.DE("Die Wechselkurse wurden erfolgreich exportiert."));
        } catch (ExcelException | IOException ex) {
            LNOptionPane.showErrorMessage(getUIContext().getXWindow(), getName(), LNException.getMessageDataFrom(ex));
        }
    }

}
