/*
 * Stores the values of one document booked on a taxonomy field and turns them into the right
 * ReconciliationItemContainer subtype. The subtype is chosen from the field's detail outline at
 * the time createContainer is called. Only IDs are kept: the field and the currencies are stored
 * as UUIDs, not as the element or currency objects. So createContainer must be handed the matching
 * ConceptElement again, and the dimension count always comes from that element, never from stored
 * state.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.lib.grouprep1_shared.container.LocalCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationItemContainer;
import com.calnolio.lib.grouprep1_shared.container.SingleDocumentContainer;
import com.calnolio.lib.grouprep1_shared.container.SingleItemContainer;
import com.calnolio.lib.grouprep1_shared.container.ValuePerAccountContainer;
import com.calnolio.lib.grouprep1_shared.container.ValuePerAccountPerTransactionCurrencyContainer;
import com.calnolio.lib.grouprep1_shared.container.ValuePerTransactionCurrencyContainer;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persistent document values of a field from which a reconciliation item container is created.
 */
@Persistent
public class ReconciliationDocument extends DefaultPersistentObject implements DefaultObjectGraphMember {
    /**
     * The element ID of the field this document belongs to. createContainer asserts that its
     * argument has this ID.
     */
    private UUID fieldUUID;
    /**
     * Null when no transaction currency was given. Containers that take a transaction currency
     * then get a null UUID.
     */
    @Nullable
    private UUID transactionCurrencyUUID;
    private long transactionCurrencyValue;
    private UUID localCurrencyUUID;
    private long localCurrencyValue;
    private Name documentID;
    private String text;
    /**
     * Kept as a plain int and passed unchanged to SingleDocumentContainer. No other outline uses
     * it.
     */
    private int date;
    private String accountCode;
    private String accountName;

    /**
     * transactionCurrency may be null, but localCurrency and fieldElement are dereferenced and
     * must not be null.
     */
    ReconciliationDocument(ConceptElement fieldElement,
                           InstanceDocumentCurrency transactionCurrency,
                           long transactionCurrencyValue,
                           InstanceDocumentCurrency localCurrency,
                           long localCurrencyValue,
                           @NotNull Name documentID,
                           String text,
                           int date,
                           String accountCode,
                           String accountName) {
        this.fieldUUID = fieldElement.getElementID();
        this.transactionCurrencyUUID = transactionCurrency != null ? transactionCurrency.getCurrencyID() : null;
        this.transactionCurrencyValue = transactionCurrencyValue;
        this.localCurrencyUUID = localCurrency.getCurrencyID();
        this.localCurrencyValue = localCurrencyValue;
        this.documentID = documentID;
        this.text = text;
        this.date = date;
        this.accountCode = accountCode;
        this.accountName = accountName;
    }

    public ReconciliationItemContainer createContainer(ConceptElement fieldElement) {
        // This only runs when assertions are enabled. Without them, a wrong element silently
        // produces a container with that element's ID and outline.
        assert fieldElement.getElementID().equals(fieldUUID);
        // Example: the same stored document yields a ValuePerAccountContainer (local value,
        // accountCode, text) when the field's outline is ACCOUNTS. It yields a SingleItemContainer
        // (local value, text) when the outline is SINGLE_ITEM.
        DetailOutlineEnum kind = fieldElement.getDetailOutline();
        // A field without a detail outline (or NONE) yields only the local currency value; document ID,
        // text, date and account data are dropped.
        if (kind == null || kind == DetailOutlineEnum.NONE) {
            return new LocalCurrencyContainer(fieldElement.getElementID(), localCurrencyUUID, localCurrencyValue, fieldElement.getDimensionList().size());
        } else if (kind == DetailOutlineEnum.SINGLE_DOCUMENT) {
            // SINGLE_DOCUMENT is the only branch that passes every stored value, including
            // documentID and date.
            return new SingleDocumentContainer(fieldElement.getElementID(), transactionCurrencyUUID, transactionCurrencyValue, localCurrencyUUID, localCurrencyValue, documentID, text, date, fieldElement.getDimensionList().size(), accountCode, accountName);
        } else if (kind == DetailOutlineEnum.VALUE_TRANSACTION) {
            // Both currency amounts are kept, but all document and account data is dropped.
            return new ValuePerTransactionCurrencyContainer(fieldElement.getElementID(), transactionCurrencyUUID, transactionCurrencyValue, localCurrencyUUID, localCurrencyValue, fieldElement.getDimensionList().size());
        } else if (kind == DetailOutlineEnum.SINGLE_ITEM) {
            return new SingleItemContainer(fieldElement.getElementID(), localCurrencyUUID, localCurrencyValue, text, fieldElement.getDimensionList().size());
        } else if (kind == DetailOutlineEnum.ACCOUNTS) {
            // This branch passes text but not accountName.
            return new ValuePerAccountContainer(fieldElement.getElementID(), localCurrencyUUID, localCurrencyValue, accountCode, text, fieldElement.getDimensionList().size());
        } else if (kind == DetailOutlineEnum.ACCOUNTS_TRANSACTION) {
			// This branch passes accountName but not text, documentID or date. That is the reverse
			// of the ACCOUNTS branch.
			return new ValuePerAccountPerTransactionCurrencyContainer(fieldElement.getElementID(), transactionCurrencyUUID, transactionCurrencyValue, localCurrencyUUID, localCurrencyValue, fieldElement.getDimensionList().size(), accountCode, accountName);
		} else {
            // Reached for any DetailOutlineEnum value not handled above. A new enum constant needs
            // its own branch here.
            throw new IllegalStateException("snh - unknown detail outline type: '" + fieldElement.getDetailOutline() + "'");
        }
    }

    UUID getElementID() {
        return fieldUUID;
    }

    @Nullable
    UUID getTransactionCurrencyID() {
        return transactionCurrencyUUID;
    }

    Name getDocumentID() {
        return documentID;
    }
}
