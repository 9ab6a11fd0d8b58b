/*
 * Shows an OK/Cancel dialog that loads exchange rates through EZBConnector for a chosen month
 * range and returns them in a ResultMap. The constructor creates the connector, which puts its own
 * form rows at the top, and a period chooser preset to the current month. On OK, fetchRates
 * collects every CSV line from the connector into a day-keyed map and narrows it to the period
 * with EZBUtil. It then stores the result in entries and closes. Any fetch error shows a message
 * and keeps the dialog open. showImportDialog exposes entries under the key "entries", which
 * FetchRatesAction reads back.
 */
package com.calnolio.lib.grouprep1_client.currencyconversion;

import com.calnolio.http.client.ClientException;
import com.calnolio.lisa.time.Month;
import com.calnolio.lisa.time.MonthRange;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.periodrangechooser.PeriodRangeChooser;
import com.calnolio.lisa.widgets.periodrangechooser.PeriodRangeChooserConfig;
import com.calnolio.lisa.widgets.periodrangechooser.PeriodRangeChooserModelState;
import com.calnolio.sarah.client.proxy.WebProxyDialogCreator;
import com.calnolio.summa.client.fi.fi_currency2.gui.workspace.toolbar.EZBConnector;
import com.calnolio.summa.client.fi.fi_currency2.gui.workspace.toolbar.EZBConnector.CSVLineContainer;
import com.calnolio.summa.client.serveraccess.DimensionAccess;
import com.calnolio.summa.shared.fi.fi_currency2.currencyconversion.EZBUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;

/**
 * Erstellt den Dialog, mittels dem Wechselkurse von der europäischen Zentralbank eingelesen werden
 * können.
 *
 */
final class ExchangeRateImportDialog {

    /**
     * Zeigt den Dialog zum Importieren von Wechselkursen an.
     *
     * @param context
     *            ein UI-Kontext
     * @return Ergebnis des Dialogs
     */
    static ResultMap<String> showImportDialog(UIContext context) {
        ExchangeRateImportDialog dialogImpl = new ExchangeRateImportDialog(context);

        XOKCancelDialog dialog = DialogBuilder.forOKCancel(context)
            .owner(context)
            .content(dialogImpl.formPanel)
            .title(UIText.DE("Wechselkurse von der Europ\u00e4ischen Zentralbank abrufen"))
            .onCommit(dialogImpl::fetchRates)
            .create();
        dialog.show();

        // entries is assigned only in fetchRates, just before close runs. A canceled dialog
        // therefore carries null under "entries", so callers must check wasDialogCanceled first.
        ResultMap<String> result = new ResultMap<String>(dialog.isCanceled());

        result.set("entries", dialogImpl.entries);

        return result;
    }

    private final FormPanel formPanel = new FormPanel(true);

    private final UIContext uiContext;

    private final EZBConnector ezbConnector;

    private final PeriodRangeChooser periodChooser;

    /**
     * Filled on a successful OK and read by showImportDialog once the dialog has been shown. It is
     * null until then.
     */
    private SortedMap<Date, Map<String, String>> entries;

    private ExchangeRateImportDialog(UIContext uiContext) {
        this.uiContext = uiContext;
        ezbConnector = new EZBConnector(uiContext);
        periodChooser =
            new PeriodRangeChooser(DimensionAccess.getInstance().getPeriodModel(), PeriodRangeChooserConfig
                .createPeriodCountRestriction(1, Month.periodicity, (byte) 0));
        Date today = Date.today();
        periodChooser.getPeriodRangeChooserModel().setPeriodRangeChooserState(
            new PeriodRangeChooserModelState(DimensionAccess.getInstance().calculateCompleteTimeLevelMonthRange(),
                Month.create(today.getYear(), today.getMonth()), Month.periodicity));

        buildLayout();
    }

    private void fetchRates(@NotNull Runnable close) {
        MonthRange selectedMonthRange = periodChooser.getPeriodRangeChooserModel().getSelectedMonthRange();
        // The selection passes through the model's periodicity and back to a MonthRange. That
        // range is used both for the connector request and for filtering with EZBUtil.
        MonthRange period =
            periodChooser.getPeriodRangeChooserModel().getPeriodicity().convertPeriod(selectedMonthRange)
                .toMonthRange();

        // This local map shadows the field. Since it is keyed by day, a second CSV line for the
        // same day replaces the first, and ordering only comes from the SortedMap that EZBUtil
        // returns.
        Map<Date, Map<String, String>> entries = new HashMap<>();

        Iterator<CSVLineContainer> iterator;

        // Each failure type shows its own message and returns without calling close, so the user
        // can retry or cancel. A ClientException message carries a proxy-settings link, a
        // URISyntaxException shows its raw message, and an IOException shows LNException message
        // data.
        try {
            iterator = ezbConnector.getResult(period);
        } catch (ClientException ex) {
            WebProxyDialogCreator.showErrorWithAppendedProxyLink(uiContext, Text.NIL,
                EZBConnector.EZB_PROXY_ERROR_MESSAGE, ex);
            return;
        } catch (URISyntaxException ex) {
            LNExceptionDialogCreator.newDialog(uiContext).withTitle(Text.NIL).withMessage(Text.valueOf(ex.getMessage())).withThrowable(ex).show();
            return;
        } catch (IOException ex) {
            LNExceptionDialogCreator.newDialog(uiContext).withTitle(Text.NIL).withMessage(LNException.getMessageDataFrom(ex)).withThrowable(ex).show();
            return;
        }

        while (iterator.hasNext()) {
            CSVLineContainer lc = iterator.next();
            entries.put(lc.getDay(), lc.getData());
        }

        // The field is set before close so that showImportDialog finds the filtered map once the
        // dialog closes.
        this.entries = EZBUtil.getEntriesForMonthRange(period, entries);
        close.run();
    }

    private void buildLayout() {
        FormLayout fl = FormLayout.createDefault(formPanel);

        // The period row is placed at the row index that fillLayout returns, so it comes after the
        // connector's own fields.
        int row = ezbConnector.fillLayout(fl, 0);

        fl.add(0, row, LNLabel.createCaption(UIText.DE("Zeitraum:")), FormAlignment.LABEL_WEST);
        fl.add(1, row, periodChooser);
        periodChooser.activate();
    }

}
