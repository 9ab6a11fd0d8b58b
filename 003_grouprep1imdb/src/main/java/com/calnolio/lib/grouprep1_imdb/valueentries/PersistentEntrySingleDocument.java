/*
 * Stores one single-document entry of the instance document editor as a persistent object. It
 * extends the per-transaction value with five fields of its own: document ID, date, text, account
 * code and account name. Both package-private constructors let the superclass write its currency
 * and value slots first, then write their own slots in the current transaction. toXMLElement and
 * toEntry read those slots back to rebuild the XML element or the editor entry. Own slots sit
 * after the superclass's five, so readField and writeField add super._ln_getFieldCount() to every
 * local index, and the _ln_ methods expose the same layout to the persistence framework.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleDocumentEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.time.point.Date;
import ln.base_encode.Encodings;
import ln.imdb.Persistent;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Persistent copy of one single document: the transaction fields of the superclass plus the
 * document's ID, date and text and the account's code and name.
 */
@Persistent
public class PersistentEntrySingleDocument extends PersistentEntryValuePerTransaction implements DefaultObjectGraphMember {

    /**
     * Backing fields for the framework's by-index access in the _ln_ methods; the class's own code
     * reads and writes the stored values only through readField and writeField with a transaction.
     */
    private Name documentID;

    private Date documentDate;

    private String text;

    private String accountCode;

    private String accountName;

    /**
     * Indices relative to the superclass's field count.
     */
    private static int documentIDIndex = 0;

    /**
     * With the superclass's five fields, local index 1 becomes absolute slot 6, which the _ln_
     * switches map back to case 1 by subtracting the same count.
     */
    private static int dateIndex = 1;

    private static int textIndex = 2;

    private static int codeIndex = 3;

    private static int nameIndex = 4;

    /**
     * Equals the number of own fields, five, which is also what _ln_getFieldCount adds to the
     * superclass count.
     */
    private static int reservedIndex = 5;

    /**
     * A missing document ID or date is kept as NIL.
     */
    PersistentEntrySingleDocument(InstanceDocumentEditorSingleDocumentEntry entry) {
        // The superclass constructor runs first and fills slots 0 to 4, so the own slots written
        // below land at 5 to 9.
        super(entry);
        Transaction tx = Transaction.current();
        writeField(entry.getDocumentID() != null ? entry.getDocumentID() : Name.NIL, documentIDIndex, tx);
        writeField(entry.getDocumentDate() != null ? entry.getDocumentDate() : Date.NIL, dateIndex, tx);
        // Text and both account strings are stored as given, null included; toXMLElement then
        // leaves out their attributes.
        writeField(entry.getText(), textIndex, tx);
        writeField(entry.getAccountCode(), codeIndex, tx);
        writeField(entry.getAccountName(), nameIndex, tx);
    }

    /**
     * Reads the element that toXMLElement writes: the ID goes through XMLUtil.decodeThrowIAE with
     * Name.TYPE and the date through Encodings.decodeFromXML, while the three optional strings
     * default to null when their attribute is absent.
     */
    PersistentEntrySingleDocument(LNElement element) {
        super(element);
        Transaction tx = Transaction.current();
        writeField(XMLUtil.decodeThrowIAE(Name.TYPE, element, "documentID"), documentIDIndex, tx);
        writeField((Date) Encodings.decodeFromXML(XMLUtil.getString(element, "documentDate")), dateIndex, tx);
        writeField(XMLUtil.getString(element, "text", null), textIndex, tx);
        writeField(XMLUtil.getString(element, "accountCode", null), codeIndex, tx);
        writeField(XMLUtil.getString(element, "accountName", null), nameIndex, tx);
    }

    /**
     * The document ID and date are always written; text and account only when present.
     */
    LNElement toXMLElement(String element) {
        Transaction tx = Transaction.current();
        // Uses the superclass's createXMLElement, which already sets the currency identifier and
        // the two number pairs; this method only adds its own attributes.
        LNElement tmp = createXMLElement(element);
        // The casts and the encode call expect a non-null Name and Date in these slots; the entry
        // constructor stores NIL instead of null for exactly that reason.
        tmp.setAttribute("documentID", ((Name) readField(documentIDIndex, tx)).encode());
        tmp.setAttribute("documentDate", Encodings.encodeToXML((Date) readField(dateIndex, tx)));
        // names and indices are parallel arrays: position i pairs an attribute name with its local
        // slot, so an added optional string field needs an entry in both at the same position.
        String[] names = {"text", "accountCode", "accountName"};
        int[] indices = {textIndex, codeIndex, nameIndex};
        for (int i = 0; i < names.length; i++) {
            if (readField(indices[i], tx) != null) {
                tmp.setAttribute(names[i], XMLUtil.toString((String) readField(indices[i], tx)));
            }
        }
        return tmp;
    }

    InstanceDocumentEditorSingleDocumentEntry toEntry(InstanceDocumentCurrencyList ccList) {
        Transaction tx = Transaction.current();
        // The superclass supplies the currency, looked up in ccList, and the two amounts; the own
        // slots follow in the order the editor entry's constructor takes them.
        return new InstanceDocumentEditorSingleDocumentEntry(getTransactionCurrency(ccList), getTransactionCurrencyValue(), getLocalCurrencyValue(),
                (Name) readField(documentIDIndex, tx), (Date) readField(dateIndex, tx), (String) readField(textIndex, tx),
                (String) readField(codeIndex, tx), (String) readField(nameIndex, tx));
    }

    @Override
    public Object _ln_getFieldValue(int i) {
        // Indices below the superclass count are handed to the superclass; the rest are shifted
        // down, so absolute index 7 becomes case 2, text.
        if (i < super._ln_getFieldCount()) {
            return super._ln_getFieldValue(i);
        }
        switch (i - super._ln_getFieldCount()) {
            case 0:
                return this.documentID;
            case 1:
                return this.documentDate;
            case 2:
                return this.text;
            case 3:
                return this.accountCode;
            case 4:
                return this.accountName;
        }
        throw new IllegalStateException("wrong index: " + i);
    }

    @Override
    public void _ln_setFieldValue(int i, Object value) {
        // Same split as _ln_getFieldValue; the casts throw ClassCastException if a value of the
        // wrong type arrives for an index.
        if (i < super._ln_getFieldCount()) {
            super._ln_setFieldValue(i, value);
            return;
        }
        switch (i - super._ln_getFieldCount()) {
            case 0:
                this.documentID = (Name) value;
                return;
            case 1:
                this.documentDate = (Date) value;
                return;
            case 2:
                this.text = (String) value;
                return;
            case 3:
                this.accountCode = (String) value;
                return;
            case 4:
                this.accountName = (String) value;
                return;
        }
        throw new IllegalStateException("wrong index: " + i);
    }

    @Override
    public int _ln_getFieldCount() {
        // The 5 must match the five cases in the switches and reservedIndex, or the framework
        // would ask for indices the switches reject.
        return super._ln_getFieldCount() + 5;
    }

    @Override
    public String _ln_getFieldName(int i) {
        if (i < super._ln_getFieldCount()) {
            return super._ln_getFieldName(i);
        }
        switch (i - super._ln_getFieldCount()) {
            case 0:
                return "documentID";
            case 1:
                return "documentDate";
            case 2:
                return "text";
            case 3:
                return "accountCode";
            case 4:
                return "accountName";
        }
        throw new IllegalStateException("wrong index: " + i);
    }

    @Override
    public boolean _ln_isSwappedField(int i) {
        if (i < super._ln_getFieldCount()) {
            return super._ln_isSwappedField(i);
        }
        // Own indices 0 to 4 are never swapped; any index past them throws.
        if (i - super._ln_getFieldCount() < 5) {
            return false;
        }
        throw new IllegalStateException("wrong index: " + i);
    }

    // Own fields follow the superclass's fields.
    private Object readField(int index, Transaction tx) {
        // Goes through the given transaction's change manager instead of the backing field, with
        // the local index shifted, so codeIndex 3 becomes slot 8.
        return _ln_getChangeManager(tx).getFieldValue(this, index + super._ln_getFieldCount(), tx);
    }

    private void writeField(Object value, int index, Transaction tx) {
        _ln_getChangeManager(tx).setFieldValue(this, index + super._ln_getFieldCount(), value, tx);
    }

    private Object readSwapField(int index, Transaction tx) {
        // Swap data is addressed with the same shifted index as ordinary slots.
        return tx.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(Object value, int index, Transaction tx) {
        tx.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Used by the persistence framework to rebuild an instance; only the superclass is initialised
     * and no own slot is written here.
     */
    public PersistentEntrySingleDocument(LogConstructorElement element) {
        super(element);
    }

    public PersistentEntrySingleDocument(InstanceConstructorElement element) {
        super(element);
    }
}
