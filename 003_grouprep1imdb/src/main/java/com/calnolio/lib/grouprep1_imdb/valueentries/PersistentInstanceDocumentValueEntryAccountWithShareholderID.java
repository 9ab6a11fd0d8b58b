/*
 * Persists an account-with-shareholder-ID value entry as a PersistentList of
 * PersistentEntryAccountsWithShareholderID items, kept in its single field. The list is filled
 * either by converting each item of an AccountWithShareholderIDValueEntry or by reading each
 * EntryAccountsWithShareholderID child of an XML element. createContainer converts the items back
 * into a new editor entry. doFillXMLElement writes them as children under that same element name,
 * so reading and writing stay symmetric. Unlike the scalar entries in this package, this class
 * assigns the list field directly rather than through setSlot.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AccountWithShareholderIDValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorAccountWithShareholderIDEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

public class PersistentInstanceDocumentValueEntryAccountWithShareholderID extends AbstractPersistentInstanceDocumentValueEntry
        implements DefaultObjectGraphMember {

    /**
     * Ordered items; its size is what getValueCount reports.
     */
    private PersistentList<PersistentEntryAccountsWithShareholderID> entries;

    private static int entriesIndex = 0;

    private static int reservedIndex = 1;

    /**
     * Item order follows getValueEntryList. The raw double cast treats that list as editor account
     * entries, so the for-each fails with ClassCastException on any other element type.
     */
    public PersistentInstanceDocumentValueEntryAccountWithShareholderID(AccountWithShareholderIDValueEntry entry) {
        this.entries = new PersistentArrayList();
        for (InstanceDocumentEditorAccountWithShareholderIDEntry persistentEntry : (List<InstanceDocumentEditorAccountWithShareholderIDEntry>) (List) entry.getValueEntryList()) {
            this.entries.add(new PersistentEntryAccountsWithShareholderID(persistentEntry));
        }
    }

    /**
     * The list must exist before readXML appends to it.
     */
    public PersistentInstanceDocumentValueEntryAccountWithShareholderID(LNElement element) {
        this.entries = new PersistentArrayList();
        readXML(element);
    }

    @Override
    public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList referenceCurrencyList) {
        List accounts = new ArrayList();
        for (PersistentEntryAccountsWithShareholderID persistentEntry : this.entries) {
            accounts.add(persistentEntry.toEntry());
        }
        AccountWithShareholderIDValueEntry entry = new AccountWithShareholderIDValueEntry(accounts);
        return entry;
    }

    /**
     * Returns the stored list reference itself, so changes made by callers alter this entry's
     * contents.
     */
    public PersistentList<PersistentEntryAccountsWithShareholderID> getEntries() {
        return this.entries;
    }

    @Override
    public int getValueCount() {
        return this.entries.size();
    }

    @Override
    void doFillXMLElement(LNElement element) {
        for (PersistentEntryAccountsWithShareholderID entry : this.entries) {
            element.addChild(entry.toXMLElement("EntryAccountsWithShareholderID"));
        }
    }

    private void readXML(LNElement element) {
        // Only children named EntryAccountsWithShareholderID are read, and other children are
        // ignored; an element with none leaves the list empty.
        for (LNElement entryElement : (List<LNElement>) (List) element.getChildren("EntryAccountsWithShareholderID")) {
            PersistentEntryAccountsWithShareholderID entry = new PersistentEntryAccountsWithShareholderID(entryElement);
            this.entries.add(entry);
        }
    }

    /**
     * Single-slot field map: index 0 is the entries list, and any other index throws
     * IllegalStateException.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return this.entries;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    public void _ln_setFieldValue(int index, Object o) {
        switch (index) {
            case 0:
                this.entries = (PersistentList) o;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 1;
    }

    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "entries";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    // Persistent field access goes through the transaction's change manager.
    private Object getSlot(int index, Transaction tx) {
        return _ln_getChangeManager(tx).getFieldValue(this, index, tx);
    }

    private void setSlot(Object o, int index, Transaction tx) {
        _ln_getChangeManager(tx).setFieldValue(this, index, o, tx);
    }

    /**
     * Swap data is addressed past the superclass's fields by adding super._ln_getFieldCount() to
     * the local index.
     */
    private Object readSwapSlot(int index, Transaction tx) {
        return tx.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapSlot(Object o, int index, Transaction tx) {
        tx.writeSwapData(this, index + super._ln_getFieldCount(), (Data) o);
    }

    /**
     * These constructors take log or snapshot constructor elements and only hand them to the
     * superclass, leaving entries unset here.
     */
    public PersistentInstanceDocumentValueEntryAccountWithShareholderID(LogConstructorElement element) {
        super(element);
    }

    public PersistentInstanceDocumentValueEntryAccountWithShareholderID(InstanceConstructorElement element) {
        super(element);
    }
}
