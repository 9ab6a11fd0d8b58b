/*
 * Shows the book's exchange rates as a read-only table, with the rate actions below it.
 * initDPSection builds the list model on the section model and links the table to the
 * "currencyConversionList" key. It also creates the three actions, which all receive the same
 * context and model. initUI then places the caption, the table and the actions in one column. The
 * table never edits anything: every change comes from an action that fires the model key, and the
 * listener passes that event on to the table.
 */
package com.calnolio.lib.grouprep1_client.currencyconversion;

import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentCurrencyConversionEntry;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionTab;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * Tab of the book's panel with the exchange rates of its currencies into the group currency: one
 * row per currency of the section model's "currencyConversionList", and the actions that fetch
 * the rates from the central bank, import them from an Excel file and export them to one.
 */
public class CurrencyConversionTab extends DPSectionTab {

    private final ListEditor ratesEditor = new ListEditor();
    private final InnerFormPanel actionPanel = new InnerFormPanel();

    public CurrencyConversionTab() {
        super(UIName.DE("W\u00e4hrungsumrechnung"));
    }

    @Override
    protected void initDPSection(DPSection section) {
        DPSectionModel sectionModel = section.getDPSectionModel();
        UIContext context = section.getDetailPanelContext();

        // The model holds no copy of the entries and reads the list from the section model on
        // every call. Because of that, a firing of the key is enough to show the new rates.
        RatesListEditorModel model = new RatesListEditorModel(sectionModel);
        ratesEditor.setModel(model);
        // Rows can't be added, removed or moved; the model below refuses insertions and removals
        // as well.
        ratesEditor.setAddAndRemoveAvailable(false);
        ratesEditor.setMoveAvailable(false);
        // The actions change the entries in place and then fire the key, so the table is redrawn.
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("currencyConversionList", evt -> model.fireModelChanged());

        // The three action links sit side by side in one embedded flow, in the order fetch,
        // import, export.
        HorizontalFormFlowLayout actionLayout = HorizontalFormFlowLayout.createEmbeddedDefault(actionPanel);
        actionLayout.addColumn(new FetchRatesAction(context, sectionModel).createHyperLink());
        actionLayout.addColumn(new ImportRatesFromExcelAction(context, sectionModel).createHyperLink());
        actionLayout.addColumn(new ExportRatesToExcelAction(context, sectionModel).createHyperLink());
    }

    @Override
    protected void initUI() {
        // The layout has one column with three rows: the caption at row 0, the table at row 1 and
        // the actions at row 2.
        getFormLayout().add(0, 0, LNLabel.createCaption(UIText.DE("Wechselkurse in die Konzernw\u00e4hrung:")), FormAlignment.NORTHWEST);
        getFormLayout().add(0, 1, ratesEditor, FormAlignment.NORTHWEST);
        getFormLayout().add(0, 2, actionPanel, FormAlignment.NORTHWEST);
        // The column takes any spare width. Spare height goes to row 2, so the actions stay
        // directly below the table and the empty space falls below them.
        getFormLayout().addColumnToFillIfSpaceAvailable(0);
        getFormLayout().addRowToFillIfSpaceAvailable(2);
    }

    /**
     * The currencies with their rates: currency, group currency, closing rate (instant) and average
     * rate (duration).
     */
    private static class RatesListEditorModel extends AbstractListEditorModel<InstanceDocumentCurrencyConversionEntry> {

        private final DPSectionModel sectionModel;
        /**
         * A single format serves every cell; the constructor makes it non-editable.
         */
        private final LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        RatesListEditorModel(DPSectionModel sectionModel) {
            super(0);
            this.sectionModel = sectionModel;
            format.setEditable(false);
        }

        @Override
        protected List<InstanceDocumentCurrencyConversionEntry> getList() {
            // A book without currencies has no list.
            List<InstanceDocumentCurrencyConversionEntry> entries = sectionModel.get("currencyConversionList");
            // With no list, the table shows zero rows instead of failing on null.
            return entries == null ? Collections.emptyList() : entries;
        }

        @Override
        public int getColumnCount() {
            // The four columns must match the cases of getValue and getColumnLabel.
            return 4;
        }

        @Override
        public Object getValue(int row, int column) {
            // The row index is applied to the list as it is now, so the table must be redrawn
            // whenever the list is replaced or changed.
            InstanceDocumentCurrencyConversionEntry entry = getList().get(row);
            switch (column) {
                case 0:
                    return entry.getCurrency().getCurrencyName();
                case 1:
                    // Only the group currency's row has text in column 1; every other row shows
                    // Text.NIL.
                    return entry.isGroupCurrencyEntry() ? UIText.DE("Konzernw\u00e4hrung") : Text.NIL;
                case 2:
                    return entry.getInstantRate();
                case 3:
                    return entry.getDurationRate();
                default:
                    // A column outside 0 to 3 is a caller error and is thrown as an index fault.
                    throw new IndexOutOfBoundsException("" + column);
            }
        }

        @Override
        public void setValue(int row, int column, Object value) {
            // The rates are changed by the actions only.
        }

        @Override
        public LNCellFormat getCellFormat(int row, int column) {
            return format;
        }

        @Override
        public UIText getColumnLabel(int column, int level) {
            switch (column) {
                case 0:
                    return UIText.DE("W\u00e4hrung");
                case 1:
                    // The marker column has an empty header, because its cells already name the
                    // group currency.
                    return UIText.DE("");
                case 2:
                    return UIText.DE("Stichtagskurs");
                default:
                    // The default case serves column 3.
                    return UIText.DE("Durchschnittskurs");
            }
        }

        @Override
        public boolean isMasterColumnValueInsertable(Object value) {
            return false;
        }

        @Override
        public boolean isRowRemovable(int row) {
            return false;
        }

        @Override
        public void insertRow(int row, Object masterValue) {
            // This is never reached while add is turned off and isMasterColumnValueInsertable
            // answers false; a call to it throws.
            throw new UnsupportedOperationException();
        }

        @Override
        protected void fireModelChanged() {
            // The override is declared in this class, so the tab's property listener can call it.
            // The inherited protected method is in another package and can't be reached from the
            // enclosing class.
            super.fireModelChanged();
        }
    }
}
