/*
 * Turns one instance-document field into a list of reconciliation item containers, choosing the
 * container kind from the detail outline of the field's concept element. The static build method
 * reads the concept element through the value manager's taxonomy cache, the row data through
 * value.read() and the local currency through getLocalCurrency(). Each listed outline kind loops
 * over the field's detail rows and adds one container per row. Any other outline yields at most
 * one local-currency container for the field itself.
 */
package com.calnolio.lib.grouprep1_shared.container;

import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.time.point.Date;

public class ReconciliationItemContainerFactory {

    /**
     * Throwing here means any attempt to instantiate the class fails, so it is used only through
     * its static build method.
     */
    private ReconciliationItemContainerFactory() {
        throw new AssertionError();
    }

    /**
     * Builds the reconciliation item containers for a field depending on the detail outline of its concept element.
     *
     * @param value the value manager holding the values of the instance document
     * @param explicitKey The FieldKey of the field the values are drawn from
     * @return The cumulative list of FieldContainers
     */
    public static List<ReconciliationItemContainer> build(final InstanceDocumentValueManager value, final FieldKey explicitKey) {
        // Starts empty and is returned empty when there are no detail rows, or when the fallback
        // branch finds a long value of zero. Inside a row loop, each row adds exactly one
        // container, so row i lands at list position i.
        List<ReconciliationItemContainer> itemContainerList = new ArrayList<>();

        // single Document handling
        if (explicitKey.getConceptElement(value.getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.SINGLE_DOCUMENT) {
            // A row count of 0 skips the loop. Every outline branch repeats this pattern and looks
            // up the concept element again from the taxonomy cache for each comparison and each
            // argument.
            int detailOutlineRowCount = value.read().getDetailOutlineRowCount(explicitKey);
            for (int i = 0; i < detailOutlineRowCount; i++) {
                // Each row gets its own key from the concept element UUID, the dimension key and
                // the row index. For a count of 3, the keys use the indexes 0, 1 and 2.
                FieldKey rowKey = InstanceDocumentValueManager.createFieldKey(explicitKey.getConceptElementUUID(), explicitKey.getDimensionKey(), i);

                // The currency or either calculation value may be null. Below, a null currency
                // becomes a null currency ID and a null value becomes 0.
                InstanceDocumentCurrency transactionCurrency = value.read().getDetailTransactionCurrency(rowKey);
                FormattedNumber calculationValueTransactionCurrency = value.read().getDetailTransactionCurrencyCalculationValue(rowKey);
                FormattedNumber calculationValueLocalCurrency = (FormattedNumber) value.read().getCalculationValue(rowKey);
                // A NIL date is passed as -1; any other date is passed in its getDateAsInteger
                // form.
                Date documentDate = value.read().getDetailDate(rowKey);

                // Besides the amounts, each row carries its reconciliation ID, detail text, date,
                // dimension count, and account code and name.
                itemContainerList.add(new SingleDocumentContainer(rowKey.getConceptElement(value.getTaxonomyCache()).getUUID(),
                        (transactionCurrency != null) ? transactionCurrency.getCurrencyID() : null,
                        (calculationValueTransactionCurrency != null) ? calculationValueTransactionCurrency.longValue() : 0,
                        value.getLocalCurrency().getCurrencyID(),
                        (calculationValueLocalCurrency != null) ? calculationValueLocalCurrency.longValue() : 0,
                        value.read().getDetailReconciliationID(rowKey),
                        value.read().getDetailText(rowKey),
                        (!documentDate.isNIL()) ? documentDate.getDateAsInteger() : -1,
                        rowKey.getConceptElement(value.getTaxonomyCache()).getDimensionList().size(),
                        value.read().getDetailAccountCode(rowKey),
                        value.read().getDetailAccountName(rowKey)
                ));
            }

            // value per transaction currency handling
        } else if (explicitKey.getConceptElement(value.getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.VALUE_TRANSACTION) {
            // Works like the single-document loop, but passes no date, text, reconciliation ID or
            // account data.
            int detailOutlineRowCount = value.read().getDetailOutlineRowCount(explicitKey);
            for (int i = 0; i < detailOutlineRowCount; i++) {
                FieldKey rowKey = InstanceDocumentValueManager.createFieldKey(explicitKey.getConceptElementUUID(), explicitKey.getDimensionKey(), i);

                InstanceDocumentCurrency transactionCurrency = value.read().getDetailTransactionCurrency(rowKey);
                FormattedNumber calculationValueTransactionCurrency = value.read().getDetailTransactionCurrencyCalculationValue(rowKey);
                FormattedNumber calculationValueLocalCurrency = (FormattedNumber) value.read().getCalculationValue(rowKey);

                // The UUID and dimension count here come from explicitKey, not from the row key.
                itemContainerList.add(new ValuePerTransactionCurrencyContainer(explicitKey.getConceptElement(value.getTaxonomyCache()).getUUID(),
                        (transactionCurrency != null) ? transactionCurrency.getCurrencyID() : null,
                        (calculationValueTransactionCurrency != null) ? calculationValueTransactionCurrency.longValue() : 0,
                        value.getLocalCurrency().getCurrencyID(),
                        (calculationValueLocalCurrency != null) ? calculationValueLocalCurrency.longValue() : 0,
                        explicitKey.getConceptElement(value.getTaxonomyCache()).getDimensionList().size()));
            }

            // account handling
        } else if (explicitKey.getConceptElement(value.getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.ACCOUNTS) {
            // This branch has no transaction currency and passes only the local currency ID.
            int detailOutlineRowCount = value.read().getDetailOutlineRowCount(explicitKey);
            for (int i = 0; i < detailOutlineRowCount; i++) {
                FieldKey rowKey = InstanceDocumentValueManager.createFieldKey(explicitKey.getConceptElementUUID(), explicitKey.getDimensionKey(), i);

                FormattedNumber calculationValue = (FormattedNumber) value.read().getCalculationValue(rowKey);
                // The first argument is the element ID rather than the UUID, and the row's account
                // code and name follow the amount. A null calculation value still yields a
                // container, with an amount of 0.
                itemContainerList.add(new ValuePerAccountContainer(explicitKey.getConceptElement(value.getTaxonomyCache()).getElementID(),
                        value.getLocalCurrency().getCurrencyID(),
                        (calculationValue != null) ? calculationValue.longValue() : 0,
                        value.read().getDetailAccountCode(rowKey),
                        value.read().getDetailAccountName(rowKey),
                        explicitKey.getConceptElement(value.getTaxonomyCache()).getDimensionList().size()));
            }

            // item outline handling
        } else if (explicitKey.getConceptElement(value.getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.SINGLE_ITEM) {
            // Reads rows like the accounts branch, but passes the row's detail text instead of the
            // account data.
            int detailOutlineRowCount = value.read().getDetailOutlineRowCount(explicitKey);
            for (int i = 0; i < detailOutlineRowCount; i++) {
                FieldKey rowKey = InstanceDocumentValueManager.createFieldKey(explicitKey.getConceptElementUUID(), explicitKey.getDimensionKey(), i);

                FormattedNumber calculationValue = (FormattedNumber) value.read().getCalculationValue(rowKey);
                itemContainerList.add(new SingleItemContainer(rowKey.getConceptElement(value.getTaxonomyCache()).getElementID(),
                        value.getLocalCurrency().getCurrencyID(),
                        (calculationValue != null) ? calculationValue.longValue() : 0,
                        value.read().getDetailText(rowKey),
                        explicitKey.getConceptElement(value.getTaxonomyCache()).getDimensionList().size()));
            }

            // account and transactions handling
        } else if (explicitKey.getConceptElement(value.getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.ACCOUNTS_TRANSACTION) {
            // Combines the transaction-currency reads of the value-per-transaction branch with the
            // row's account code and name.
            int detailOutlineRowCount = value.read().getDetailOutlineRowCount(explicitKey);
            for (int i = 0; i < detailOutlineRowCount; i++) {
                FieldKey rowKey = InstanceDocumentValueManager.createFieldKey(explicitKey.getConceptElementUUID(), explicitKey.getDimensionKey(), i);

                InstanceDocumentCurrency transactionCurrency = value.read().getDetailTransactionCurrency(rowKey);
                FormattedNumber calculationValueTransactionCurrency = value.read().getDetailTransactionCurrencyCalculationValue(rowKey);
                FormattedNumber calculationValueLocalCurrency = (FormattedNumber) value.read().getCalculationValue(rowKey);

                itemContainerList.add(new ValuePerAccountPerTransactionCurrencyContainer(rowKey.getConceptElement(value.getTaxonomyCache()).getElementID(),
                        (transactionCurrency != null) ? transactionCurrency.getCurrencyID() : null,
                        (calculationValueTransactionCurrency != null) ? calculationValueTransactionCurrency.longValue() : 0,
                        value.getLocalCurrency().getCurrencyID(),
                        (calculationValueLocalCurrency != null) ? calculationValueLocalCurrency.longValue() : 0,
                        rowKey.getConceptElement(value.getTaxonomyCache()).getDimensionList().size(),
                        value.read().getDetailAccountCode(rowKey),
                        value.read().getDetailAccountName(rowKey)));
            }

            // default handling
        } else {
            //noinspection ConstantConditions
            if (value.read().getLongValue(explicitKey) != 0) {
                // For any other outline, the field itself becomes at most one container, and only
                // when its long value is non-zero, so a value of 0 leaves the list empty. The
                // value is read twice: once for the check and once as the argument.
                itemContainerList.add(new LocalCurrencyContainer(explicitKey.getConceptElement(value.getTaxonomyCache()).getElementID(),
                        value.getLocalCurrency().getCurrencyID(),
                        value.read().getLongValue(explicitKey),
                        explicitKey.getConceptElement(value.getTaxonomyCache()).getDimensionList().size()));
            }
        }

        // Each call creates and returns a new ArrayList.
        return itemContainerList;
    }
}
