/*
 * Keeps one account row with a shareholder ID as a persistent object, with the row's number split
 * into a long value and a decimal count, and converts it to and from the editor's entry and an XML
 * element. Constructors write every slot through setSlot, and toXMLElement and toEntry read them
 * back through getSlot, which both go through the current transaction's change manager. The _ln_
 * methods expose the same five fields to the persistence framework by index.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorAccountWithShareholderIDEntry;
import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.Data;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Persistent copy of one account row of a shareholder: account code and name, the shareholder's
 * ID and the value split into a value and a decimal count.
 */
@Persistent
public class PersistentEntryAccountsWithShareholderID extends DefaultPersistentObject implements DefaultObjectGraphMember {

    /**
     * Backing fields are assigned only in _ln_setFieldValue; the other methods read them through
     * getSlot.
     */
    private String accountCode;

    private String accountName;

    private String shareholderID;

    private Long value;

    private Integer decimals;

    /**
     * These indices must equal the case numbers in the _ln_ switch methods. reservedIndex equals
     * the field count.
     */
    private static int codeIndex = 0;

    private static int nameIndex = 1;

    private static int shareholderIndex = 2;

    private static int valueIndex = 3;

    private static int decimalsIndex = 4;

    private static int reservedIndex = 5;

    PersistentEntryAccountsWithShareholderID(InstanceDocumentEditorAccountWithShareholderIDEntry entry) {
        Transaction tx = Transaction.current();
        // The value is split into its long value and its decimal count; a null value leaves both
        // slots null.
        FormattedNumber value = entry.getValue();
        setSlot(entry.getAccountCode(), codeIndex, tx);
        setSlot(entry.getAccountName(), nameIndex, tx);
        setSlot(entry.getShareholderID(), shareholderIndex, tx);
        setSlot(value != null ? Long.valueOf(value.longValue()) : null, valueIndex, tx);
        setSlot(value != null ? Integer.valueOf(value.getDecimals()) : null, decimalsIndex, tx);
    }

    PersistentEntryAccountsWithShareholderID(LNElement element) {
        Transaction tx = Transaction.current();
        // A missing text attribute stores null, and a missing value or decimals attribute stores
        // null for that part only.
        setSlot(XMLUtil.getString(element, "code", null), codeIndex, tx);
        setSlot(XMLUtil.getString(element, "name", null), nameIndex, tx);
        setSlot(XMLUtil.getString(element, "shareholderID", null), shareholderIndex, tx);
        setSlot(XMLUtil.containsAttribute(element, "value") ? Long.valueOf(XMLUtil.getLong(element, "value")) : null, valueIndex, tx);
        setSlot(XMLUtil.containsAttribute(element, "decimals") ? Integer.valueOf(XMLUtil.getInteger(element, "decimals")) : null, decimalsIndex, tx);
    }

    /**
     * Null parts are left out, and read back as null.
     */
    LNElement toXMLElement(String element) {
        Transaction tx = Transaction.current();
        LNElement tmp = new LNElement(element);
        // The XML names code and name differ from the field names accountCode and accountName;
        // names and indices are paired by position, so both arrays must keep the same order.
        String[] names = {"code", "name", "shareholderID"};
        int[] indices = {codeIndex, nameIndex, shareholderIndex};
        for (int i = 0; i < names.length; i++) {
            // Null slots write no attribute, so the XML constructor reads them back as null.
            if (getSlot(indices[i], tx) != null) {
                tmp.setAttribute(names[i], XMLUtil.toString((String) getSlot(indices[i], tx)));
            }
        }
        if (getSlot(valueIndex, tx) != null) {
            tmp.setAttribute("value", XMLUtil.toString(((Long) getSlot(valueIndex, tx)).longValue()));
        }
        if (getSlot(decimalsIndex, tx) != null) {
            tmp.setAttribute("decimals", XMLUtil.toString(((Integer) getSlot(decimalsIndex, tx)).intValue()));
        }
        return tmp;
    }

    /**
     * A value is rebuilt only when both parts are present.
     */
    InstanceDocumentEditorAccountWithShareholderIDEntry toEntry() {
        Transaction tx = Transaction.current();
        FormattedNumber value = null;
        // Both parts must be present. For example, a stored value with null decimals gives an
        // entry whose value is null.
        if (getSlot(valueIndex, tx) != null && getSlot(decimalsIndex, tx) != null) {
            value = new FormattedNumber((Long) getSlot(valueIndex, tx), (Integer) getSlot(decimalsIndex, tx), false);
        }
        return new InstanceDocumentEditorAccountWithShareholderIDEntry((String) getSlot(codeIndex, tx), (String) getSlot(nameIndex, tx),
                (String) getSlot(shareholderIndex, tx), value);
    }

    /**
     * Cases 0 to 4 here, in _ln_setFieldValue and in _ln_getFieldName must agree with the static
     * index fields and with the count 5.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return this.accountCode;
            case 1:
                return this.accountName;
            case 2:
                return this.shareholderID;
            case 3:
                return this.value;
            case 4:
                return this.decimals;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    public void _ln_setFieldValue(int index, Object o) {
        switch (index) {
            case 0:
                this.accountCode = (String) o;
                return;
            case 1:
                this.accountName = (String) o;
                return;
            case 2:
                this.shareholderID = (String) o;
                return;
            case 3:
                this.value = (Long) o;
                return;
            case 4:
                this.decimals = (Integer) o;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 5;
    }

    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "accountCode";
            case 1:
                return "accountName";
            case 2:
                return "shareholderID";
            case 3:
                return "value";
            case 4:
                return "decimals";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    public boolean _ln_isSwappedField(int index) {
        // Indices 0 to 4 are valid and none of them is swapped; any other index throws.
        if (index < 0 || index > 4) {
            throw new IllegalStateException("wrong index: " + index);
        }
        return false;
    }

    // Persistent field access goes through the transaction's change manager.
    private Object getSlot(int index, Transaction tx) {
        return _ln_getChangeManager(tx).getFieldValue(this, index, tx);
    }

    private void setSlot(Object o, int index, Transaction tx) {
        _ln_getChangeManager(tx).setFieldValue(this, index, o, tx);
    }

    private Object readSwapSlot(int index, Transaction tx) {
        return tx.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapSlot(Object o, int index, Transaction tx) {
        tx.writeSwapData(this, index + super._ln_getFieldCount(), (Data) o);
    }

    /**
     * These two constructors only hand the framework's element to the superclass and write no
     * slot.
     */
    public PersistentEntryAccountsWithShareholderID(LogConstructorElement element) {
        super(element);
    }

    public PersistentEntryAccountsWithShareholderID(InstanceConstructorElement element) {
        super(element);
    }
}
