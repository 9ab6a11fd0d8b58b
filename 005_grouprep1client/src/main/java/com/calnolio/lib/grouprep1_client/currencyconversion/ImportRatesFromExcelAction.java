/*
 * Reads closing and average rates from an Excel file into the section's currency conversion
 * entries, using the sheet name and column order that ExportRatesToExcelAction writes. After the
 * user picks a file, the workbook is loaded and the group currency found. Each row below the
 * header whose column 1 names the group currency is matched by column 2 against the entries'
 * currency names. Positive values in columns 3 and 4 overwrite the matched entry's rates. Success
 * is shown only when at least one rate was taken; otherwise an error names the file. Column 0, the
 * period, is not read.
 */
package com.calnolio.lib.grouprep1_client.currencyconversion;

import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCurrencyConversionEntry;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.useraction.ClientUserAction;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import calnolio.plaf.jre.service.excel.JREExcelUtil;
import calnolio.service.excel.ExcelException;
import calnolio.service.excel.ExcelHandler;
import calnolio.service.excel.ExcelSheet;
import calnolio.service.excel.ExcelWorkbook;

/**
 * Importiert Wechselkurse aus einer MS-Excel-Datei.
 *
 */
class ImportRatesFromExcelAction extends ClientUserAction {

    private final DPSectionModel sectionModel;

    ImportRatesFromExcelAction(UIContext context, DPSectionModel sectionModel) {
        super(context, UIText.DE("Aus MS Excel"));
        this.sectionModel = sectionModel;
    }

    @Override
    protected void doExecute(ActionEvent event) {
        File impFile = LisaFileSupport.displayOpenFileChooser(LisaFileSupport.EXCEL_FILE_FILTER, UIText.DE("Excel-Datei \u00f6ffnen"), getOwner());

        // A null file means the chooser was dismissed, and the action ends without changes.
        if (impFile == null) {
            return;
        }

        try {
            // Opening from the file URI loads the existing workbook, whereas the export action
            // creates an empty one from an ExcelVersion.
            ExcelWorkbook workbook = ExcelHandler.get().createWorkbook(JREExcelUtil.getFileURI(impFile));

            @SuppressWarnings("unchecked")
            List<InstanceDocumentCurrencyConversionEntry> currencyConversionEntries = (List<InstanceDocumentCurrencyConversionEntry>) sectionModel
                .get("currencyConversionList");

            InstanceDocumentCollectionCurrencyContainer groupCurrency = null;

            // Get group currency
            for (InstanceDocumentCurrencyConversionEntry entry : currencyConversionEntries) {
                if (entry.isGroupCurrencyEntry()) {
                    groupCurrency = entry.getCurrency();
                    break;
                }
            }

            // Not caught by the ExcelException handler, so it escapes doExecute before any row is
            // read.
            if (groupCurrency == null) {
                throw new IllegalStateException("no group currency found!");
            }

            // Set once any single rate is applied from any row. It decides between the success
            // path and the "no data" error.
            boolean periodFound = false;

            // Assume that there exists a sheet with the expected data
            ExcelSheet sheet = workbook.getSheet("CurrencyConversions");

            // Step through every row after the header row
            int i = 1;
            // The row count includes the header, so starting at 1 with i < max visits each data
            // row once.
            int max = sheet.getRowCount();
            while (i < max) {
                // Only rows whose source currency is the group currency
                if (Name.safeValueOf(sheet.getOrCreateCell(i, 1).getStringValue()).equals(groupCurrency.getCurrencyName())) {
                // Search for the target currency in the rows of the Excel document
                    String targetCurrency = sheet.getOrCreateCell(i, 2).getStringValue();
                    // Only the first entry whose currency name equals the row's target gets the
                    // row's values. The break below stops the search there.
                    for (InstanceDocumentCurrencyConversionEntry entry : currencyConversionEntries) {
                        if (Name.safeValueOf(targetCurrency).equals(entry.getCurrency().getCurrencyName())) {

                                // Get rates from Excel document
                                double instantRate = sheet.getOrCreateCell(i, 3).getDoubleValue();
                                // Column 3 feeds the instant rate and column 4 the duration rate,
                                // the same order in which the export action writes closing and
                                // average rates.
                                double durationRate = sheet.getOrCreateCell(i, 4).getDoubleValue();

                                // Use rate if positive
                                if (instantRate > 0) {
                                    periodFound = true;
                                    entry.setInstantRate(instantRate);
                                }
                                // Each rate is checked on its own. A row with a positive duration
                                // rate and a zero instant rate updates only the duration rate and
                                // keeps the old instant rate.
                                if (durationRate > 0) {
                                    periodFound = true;
                                    entry.setDurationRate(durationRate);
                                }
                                break;
                            }
                        }
                    }
                // Advances for every row, whether or not it matched. If several rows name the same
                // target, the last positive value wins.
                i++;
            }

            // Listeners are notified only when something changed. Otherwise the entries are
            // untouched and the error names the file.
            if (periodFound) {
                sectionModel.firePropertyChange("currencyConversionList");
                LNOptionPane.showInformationMessage(getOwner(), UIText.DE("Wechselkurse importieren"), UIText.DE("Die Wechselkurse wurden erfolgreich importiert."));  
            } else {
                LNOptionPane.showErrorMessage(getOwner(), UIText.DE("Wechselkurse importieren"), UIText.textDE("In der Datei '%1' wurden keine Wechselkursdaten gefunden!" /*$NON-NLS-$*/).param("%1" /*$NON-NLS-$*/, Text.safeValueOf(impFile.getName())).build());
            }
        } catch (ExcelException ex) {
            // Excel load or read failures are reported under the action's name. Rates applied to
            // entries before the exception stay set, but no property change is fired for them.
            LNOptionPane.showErrorMessage(getOwner(), getName(), LNException.getMessageDataFrom(ex));
        }
    }

}
