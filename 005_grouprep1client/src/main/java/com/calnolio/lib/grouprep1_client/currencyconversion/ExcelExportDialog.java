/*
 * Shows an OK/Cancel dialog where the user picks a month range and a target Excel file, and
 * returns that choice to the export action. showExportDialog creates the instance. Its constructor
 * presets the period chooser and builds the form. OK runs checkTargetFile, which closes the dialog
 * only when a file that is not a directory is chosen. After show(), the result takes the cancel
 * flag, the file editor itself and the first month of the selected range.
 */
package com.calnolio.lib.grouprep1_client.currencyconversion;

import com.calnolio.lisa.time.Month;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.periodrangechooser.PeriodRangeChooser;
import com.calnolio.lisa.widgets.periodrangechooser.PeriodRangeChooserConfig;
import com.calnolio.lisa.widgets.periodrangechooser.PeriodRangeChooserModelState;
import com.calnolio.summa.client.serveraccess.DimensionAccess;

import java.io.File;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.DialogResult;

import calnolio.service.excel.ExcelVersion;

/**
 * Dialog zum Exportieren von Wechselkursen als Excel-Datei.
 *
 */
class ExcelExportDialog {

    /**
     * Zeigt den Dialog zum Exportieren von Wechselkursen als Excel-Datei an.
     *
     * @param context
     *            ein UI-Kontext
     * @return Ergebnis des Dialogs
     */
    static ExcelExportResult showExportDialog(UIContext context) {
        ExcelExportDialog dialogImpl = new ExcelExportDialog();

        // The dialog gets the close callback through onCommit. Because checkTargetFile returns
        // without running it on bad input, OK with a missing or directory target leaves the form
        // open for correction.
        XOKCancelDialog dialog = DialogBuilder.forOKCancel(context)
            .owner(context)
            .title(UIText.DE("Wechselkurse nach MS Excel exportieren"))
            .content(dialogImpl.formPanel)
            .onCommit(dialogImpl::checkTargetFile)
            .create();

        dialog.show();

        // The editor object is passed rather than its file, so getFile and getExcelVersion on the
        // result read the editor's state when they are called. Of the selected range, only the
        // first month is passed on.
        return new ExcelExportResult(dialog.isCanceled(), dialogImpl.fileEditor,
            dialogImpl.periodChooser.getPeriodRangeChooserModel().getSelectedMonthRange().getFirstMonth());
    }

    private final FormPanel formPanel = new FormPanel(true);
    private final PeriodRangeChooser periodChooser;
    private final LNFileNameEditor fileEditor =
        LNFileNameEditor.createSaveFileNameEditorForExcelEmbedded(UIText.DE("Ziel"), UIText.DE("Datei w\u00e4hlen"));

    private ExcelExportDialog() {
        periodChooser = new PeriodRangeChooser(DimensionAccess.getInstance().getPeriodModel(),
            PeriodRangeChooserConfig.createPeriodCountRestriction(-1, Month.periodicity, (byte) 0));
        Date today = Date.today();
        // The chooser starts with the complete month range from DimensionAccess and today's year
        // and month preselected, in monthly periodicity.
        periodChooser.getPeriodRangeChooserModel()
            .setPeriodRangeChooserState(new PeriodRangeChooserModelState(
                DimensionAccess.getInstance().calculateCompleteTimeLevelMonthRange(),
                Month.create(today.getYear(), today.getMonth()), Month.periodicity));

        buildLayout();
    }

    /**
     * Commit check for the OK button. A null file or a directory shows an error and keeps the
     * dialog open. Any other path is accepted even if it does not exist yet or lacks an extension,
     * because ExportRatesToExcelAction validates it again with checkFileForWriting.
     */
    private void checkTargetFile(Runnable close) {
        File forExport = fileEditor.getFile();
        if (forExport == null) {
            LNOptionPane.showErrorMessage(formPanel, Text.NIL,
                UIText.DE("Bitte w\u00e4hlen Sie eine Zieldatei!"));
            return;
        }
        if (forExport.isDirectory()) {
            LNOptionPane.showErrorMessage(formPanel, Text.NIL, UIText
                .textDE("Das Element '%1' ist ein Ordner. Bitte w\u00e4hlen Sie eine Datei!")
                .param("%1", Text.valueOf(forExport.getName())).build());
            return;
        }
        close.run();
    }

    /**
     * Two form rows, each with a caption in column 0 and its widget in column 1: the period first,
     * then the file name. The chooser is activated only after it has been added.
     */
    private void buildLayout() {
        FormLayout fl = FormLayout.createDefault(formPanel);

        fl.add(0, 0, LNLabel.createCaption(UIText.DE("Zeitraum:")), FormAlignment.LABEL_WEST);
        fl.add(1, 0, periodChooser);

        fl.add(0, 1, LNLabel.createCaption(UIText.DE("Dateiname:")), FormAlignment.LABEL_WEST);
        fl.add(1, 1, fileEditor);
        periodChooser.activate();
    }

    /**
     * Das Ergebnis des Excel-Export-Dialogs.
     *
     */
    static class ExcelExportResult extends DialogResult {
        /**
         * Holds the live editor so that the file and the Excel version chosen there are read
         * lazily. The first month is a snapshot taken when the dialog closed.
         */
        private final LNFileNameEditor fileEditor;
        private final Month firstMonth;

        ExcelExportResult(boolean canceled, LNFileNameEditor fileEditor, Month firstMonth) {
            super(canceled);
            this.fileEditor = fileEditor;
            this.firstMonth = firstMonth;
        }

        File getFile() {
            return fileEditor.getFile();
        }

        ExcelVersion getExcelVersion() {
            return fileEditor.getSelectedExcelVersion();
        }

        Month getFirstMonth() {
            return firstMonth;
        }

    }

}
