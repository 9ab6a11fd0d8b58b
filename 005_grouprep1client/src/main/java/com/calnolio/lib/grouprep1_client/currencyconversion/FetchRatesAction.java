/*
 * Updates the section's currency conversion entries with rates loaded through
 * ExchangeRateImportDialog. After a dialog that was not canceled, doExecute takes the day-keyed
 * rate map from "entries" and finds the group currency. For every other entry, it asks EZBUtil for
 * an average rate and an end rate between the group currency and that entry's currency. Each
 * stored rate is the reciprocal of the computed one, or 1 when EZBUtil returns 0. A single
 * property change on "currencyConversionList" then notifies listeners.
 */
package com.calnolio.lib.grouprep1_client.currencyconversion;

import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCollectionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCurrencyConversionEntry;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.sarah.client.useraction.ClientUserAction;
import com.calnolio.summa.shared.fi.fi_currency2.currencyconversion.EZBUtil;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import ln.base_data.i18n.UIText;
import ln.base_data.time.point.Date;
import ln.ui_x.dialog.result.ResultMap;

/**
 * Aktion, um Wechselkurse von der europäischen Zentralbank zu beziehen.
 *
 */
class FetchRatesAction extends ClientUserAction {

    private final DPSectionModel sectionModel;

    FetchRatesAction(UIContext context, DPSectionModel sectionModel) {
        super(context, UIText.DE("Von der Europ\u00e4ischen Zentralbank abrufen"));
        this.sectionModel = sectionModel;
    }

    @Override
    protected void doExecute(ActionEvent e) {
        ResultMap<String> result = ExchangeRateImportDialog.showImportDialog(getUIContext());

        if (result.wasDialogCanceled()) {
            return;
        }

        // This relies on showImportDialog having stored a SortedMap under "entries"; for a dialog
        // that was not canceled, it is the map fetchRates filtered for the period.
        @SuppressWarnings("unchecked")
        SortedMap<Date,
            Map<String,
                String>> preparedEntries = (SortedMap<Date, Map<String, String>>) result.get("entries");

        @SuppressWarnings("unchecked")
        List<InstanceDocumentCurrencyConversionEntry> currencyConversionEntries = (List<InstanceDocumentCurrencyConversionEntry>) sectionModel
            .get("currencyConversionList");

        InstanceDocumentCollectionCurrencyContainer groupCurrency = null;

        // Suche die Konzernwährung
        for (InstanceDocumentCurrencyConversionEntry entry : currencyConversionEntries) {
            if (entry.isGroupCurrencyEntry()) {
                groupCurrency = entry.getCurrency();
                break;
            }
        }

        // Thrown before any entry is modified, so a list without a group currency stays unchanged.
        if (groupCurrency == null) {
            throw new IllegalStateException("no group currency found!");
        }

        // Durchsuche die Liste mit den Zeitraum-Wechselkursen
        for (InstanceDocumentCurrencyConversionEntry entry : currencyConversionEntries) {

            if (entry.isGroupCurrencyEntry()) {
                continue;
            }

            // Both rates are computed with the group currency as first and the entry's currency as
            // second argument, over the same filtered map.
            double averageRate =
                EZBUtil.calculateAverageRateFor(groupCurrency.getCurrencyName().stringValue(),
                    entry.getCurrency().getCurrencyName().stringValue(), false, preparedEntries);

            double instantRate =
                EZBUtil.calculateEndRate(groupCurrency.getCurrencyName().stringValue(),
                    entry.getCurrency().getCurrencyName().stringValue(), preparedEntries);

            // The stored value is the reciprocal. A computed 1.25 is stored as 0.8, and a computed
            // 0 is stored as 1 instead of the Infinity that 1/0 gives for doubles.
            if (instantRate == 0) {
                entry.setInstantRate(1);
            } else {
                entry.setInstantRate(1 / instantRate);
            }

            if (averageRate == 0) {
                entry.setDurationRate(1);
            } else {
                entry.setDurationRate(1 / averageRate);
            }
        }

        // Fired once after all entries have been updated, so listeners refresh a single time.
        sectionModel.firePropertyChange("currencyConversionList");
        LNOptionPane.showInformationMessage(getOwner(), UIText.DE("Wechselkurse importieren"),
            UIText.DE("Die Wechselkurse wurden erfolgreich importiert."));
    }

}
