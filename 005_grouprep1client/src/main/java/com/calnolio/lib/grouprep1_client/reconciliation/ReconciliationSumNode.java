/*
 * Fixes the items of a sum row to group currency items, so the sums and conversions of its rows
 * can be read from them; the rest of the row's behaviour comes from
 * CurrencyReconciliationItemNode.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainerItemsByGroupCurrency;
import com.calnolio.lisa.ui.UIContext;

/**
 * The item row that sums the values of all transaction currencies of the section in the group
 * currency. A difference is eliminated against this sum, in its currency's decimal digits.
 */
abstract class ReconciliationSumNode extends CurrencyReconciliationItemNode {

    ReconciliationSumNode(ReconciliationItemDPSectionModel dpSectionModel, final UIContext context,
                          final ContactReconciliationNode parent, final InstanceDocumentCurrency currency) {
        super(dpSectionModel, context, parent, currency);
    }

    /**
     * Narrows the return type, so every sum row hands out group currency items.
     */
    @Override
    protected abstract ReconciliationContainerItemsByGroupCurrency getItems();
}
