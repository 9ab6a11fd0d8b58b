/*
 * Stores one account value in a transaction currency by extending the per-transaction value with
 * two slots, account code and name, placed after the superclass's five fields so their absolute
 * slot numbers are 5 and 6. The entry and XML constructors let the superclass write its fields
 * first, then write the two strings in the current transaction. createXMLElement is overridden so
 * the superclass builds the element and this class adds its attributes. createAccountEditorEntry
 * combines the superclass's currency lookup and amounts with the code and name.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerAccountPerTransactionEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Persistent copy of one account value in a transaction currency: the transaction fields of the
 * superclass plus the account's code and name.
 */
@Persistent
public class PersistentEntryValuePerAccountPerTransaction extends PersistentEntryValuePerTransaction implements DefaultObjectGraphMember {

    /**
     * Backing fields for the framework's by-index access; the class's own code uses readField and
     * writeField instead.
     */
    private String accountCode;

    private String accountName;

    /**
     * Indices relative to the superclass's field count.
     */
    private static int codeIndex = 0;

    private static int nameIndex = 1;

    private static int reservedIndex = 2;

    PersistentEntryValuePerAccountPerTransaction(InstanceDocumentEditorValuePerAccountPerTransactionEntry entry) {
        super(entry);
        Transaction tx = Transaction.current();
        // Both strings are stored as given, null included.
        writeField(entry.getAccountCode(), codeIndex, tx);
        writeField(entry.getAccountName(), nameIndex, tx);
    }

    PersistentEntryValuePerAccountPerTransaction(LNElement element) {
        super(element);
        Transaction tx = Transaction.current();
        // An absent attribute gives null, matching createXMLElement, which leaves out null
        // strings.
        writeField(XMLUtil.getString(element, "accountCode", null), codeIndex, tx);
        writeField(XMLUtil.getString(element, "accountName", null), nameIndex, tx);
    }

    @Override
    LNElement createXMLElement(String element) {
        Transaction tx = Transaction.current();
        // The superclass's attributes, currency identifier and both number pairs, are set first;
        // code and name are added only when non-null.
        LNElement tmp = super.createXMLElement(element);
        if (readField(codeIndex, tx) != null) {
            tmp.setAttribute("accountCode", XMLUtil.toString((String) readField(codeIndex, tx)));
        }
        if (readField(nameIndex, tx) != null) {
            tmp.setAttribute("accountName", XMLUtil.toString((String) readField(nameIndex, tx)));
        }
        return tmp;
    }

    InstanceDocumentEditorValuePerAccountPerTransactionEntry createAccountEditorEntry(InstanceDocumentCurrencyList ccList) {
        Transaction tx = Transaction.current();
        // ccList is used only for the currency lookup; with a NIL currency identifier the entry
        // gets no currency.
        return new InstanceDocumentEditorValuePerAccountPerTransactionEntry(getTransactionCurrency(ccList), getTransactionCurrencyValue(),
                getLocalCurrencyValue(), (String) readField(codeIndex, tx), (String) readField(nameIndex, tx));
    }

    @Override
    public Object _ln_getFieldValue(int i) {
        // Indices below five go to the superclass; index 6 gives 6 - 5 = 1, accountName.
        if (i < super._ln_getFieldCount()) {
            return super._ln_getFieldValue(i);
        }
        switch (i - super._ln_getFieldCount()) {
            case 0:
                return this.accountCode;
            case 1:
                return this.accountName;
        }
        throw new IllegalStateException("wrong index: " + i);
    }

    @Override
    public void _ln_setFieldValue(int i, Object value) {
        // Same split as _ln_getFieldValue; the casts throw ClassCastException on a value of the
        // wrong type.
        if (i < super._ln_getFieldCount()) {
            super._ln_setFieldValue(i, value);
            return;
        }
        switch (i - super._ln_getFieldCount()) {
            case 0:
                this.accountCode = (String) value;
                return;
            case 1:
                this.accountName = (String) value;
                return;
        }
        throw new IllegalStateException("wrong index: " + i);
    }

    @Override
    public int _ln_getFieldCount() {
        // The 2 must match the two cases in the switches and reservedIndex.
        return super._ln_getFieldCount() + 2;
    }

    @Override
    public String _ln_getFieldName(int i) {
        if (i < super._ln_getFieldCount()) {
            return super._ln_getFieldName(i);
        }
        switch (i - super._ln_getFieldCount()) {
            case 0:
                return "accountCode";
            case 1:
                return "accountName";
        }
        throw new IllegalStateException("wrong index: " + i);
    }

    @Override
    public boolean _ln_isSwappedField(int i) {
        if (i < super._ln_getFieldCount()) {
            return super._ln_isSwappedField(i);
        }
        // Own indices 0 and 1 are never swapped; anything past them throws.
        if (i - super._ln_getFieldCount() < 2) {
            return false;
        }
        throw new IllegalStateException("wrong index: " + i);
    }

    // Own fields follow the superclass's fields.
    private Object readField(int index, Transaction tx) {
        // The local index is shifted past the superclass's fields, so nameIndex 1 becomes slot 6.
        return _ln_getChangeManager(tx).getFieldValue(this, index + super._ln_getFieldCount(), tx);
    }

    private void writeField(Object value, int index, Transaction tx) {
        _ln_getChangeManager(tx).setFieldValue(this, index + super._ln_getFieldCount(), value, tx);
    }

    private Object readSwapField(int index, Transaction tx) {
        // Swap data uses the same shifted index as ordinary slots.
        return tx.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction tx) {
        tx.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Used by the persistence framework to rebuild an instance; no own slot is written here.
     */
    public PersistentEntryValuePerAccountPerTransaction(LogConstructorElement element) {
        super(element);
    }

    public PersistentEntryValuePerAccountPerTransaction(InstanceConstructorElement element) {
        super(element);
    }
}
