/*
 * Item node keyed by a currency, whose currency name becomes the node name and whose currency
 * container is stored as the default user object. That container serves as both the chat-key
 * currency and the value-column currency, while the chat-key document ID is always Name.NIL.
 */
package com.calnolio.lib.grouprep1_client.reconciliation;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for item nodes that carry a currency container
 */
abstract class CurrencyReconciliationItemNode extends ChatOwner {


    CurrencyReconciliationItemNode(ReconciliationItemDPSectionModel dpSectionModel, final UIContext context,
                                   final ContactReconciliationNode parent, final InstanceDocumentCurrency currency) {
        // A null currency gives the name Name.NIL and a null user object, so the chat key's
        // currency UUID becomes UUID.NIL.
        super(dpSectionModel, context, parent, currency == null ? Name.NIL : currency.getCurrencyName(), currency);
    }

    @Nullable
    @Override
    public InstanceDocumentCurrency getCurrencyContainer() {
        return (InstanceDocumentCurrency) getUserObject("defaultUserObject");
    }

    @Override
    protected Name getDocIDForChatKey() {
        return Name.NIL;
    }

    @NotNull
    Name getCurrencyNodeName() {
        return (Name) getNameData();
    }

    /**
     * Supplies the detail object used in the title, so that title shows the currency name.
     */
    Name getDisplayName() {
        return getCurrencyNodeName();
    }

    @Override
    @Nullable
    InstanceDocumentCurrency getValueColumnCurrency() {
        return getCurrencyContainer();
    }

    @Override
    Object getDetailObject() {
        return getDisplayName();
    }


}
