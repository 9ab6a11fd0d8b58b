/*
 * Stores one account row of the editor as a persistent object with four slots: the account value's
 * long part and decimal count, the account name and the account code. It is built from an editor
 * entry or from an XML element through readXML, and is turned back into XML by toXMLElement or
 * into an editor entry by toEditorEntry. Public getters and setters read the slots, or replace the
 * value parts, in the current transaction. Value and decimals are separate slots, so callers of
 * setAccountValue and setAccountDecimals decide together whether toEditorEntry sees a number.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerAccountEntry;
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

import org.jetbrains.annotations.Nullable;

/**
 * Persistent copy of one account row: the account value split into a value and a decimal count,
 * and the account's name and code. Fields are read and written only through slots of the current
 * transaction.
 */
@Persistent
public class PersistentEntryValuePerAccount extends DefaultPersistentObject implements DefaultObjectGraphMember {

    /**
     * Backing fields for the framework's by-index access; the class's own code reaches the stored
     * values only through getSlot and setSlot.
     */
    private Long accountValue;

    private Integer accountDecimals;

    private String accountName;

    private String accountCode;

    /**
     * These indices must equal the case numbers in the _ln_ switch methods. reservedIndex equals
     * the field count, the next free slot.
     */
    private static int valueIndex = 0;

    private static int decimalsIndex = 1;

    private static int nameIndex = 2;

    private static int codeIndex = 3;

    private static int reservedIndex = 4;

    /**
     * An account without a value stores null for both value and decimals.
     */
    PersistentEntryValuePerAccount(InstanceDocumentEditorValuePerAccountEntry accountEntry) {
        Transaction tx = Transaction.current();
        FormattedNumber value = accountEntry.getValue();
        // Both parts come from the same FormattedNumber, as longValue() and getDecimals(), so they
        // are always set or cleared together here.
        setSlot(value != null ? Long.valueOf(value.longValue()) : null, valueIndex, tx);
        setSlot(value != null ? Integer.valueOf(value.getDecimals()) : null, decimalsIndex, tx);
        setSlot(accountEntry.getAccountName(), nameIndex, tx);
        setSlot(accountEntry.getAccountCode(), codeIndex, tx);
    }

    PersistentEntryValuePerAccount(LNElement element) {
        // All slot writes of the XML path happen in readXML, in the current transaction.
        readXML(element);
    }

    /**
     * Value and decimals are left out when null, as the import's pruning leaves them for named
     * accounts without a value; readXML then restores null.
     */
    LNElement toXMLElement(String element) {
        Transaction tx = Transaction.current();
        LNElement tmp = new LNElement(element);
        if (getSlot(valueIndex, tx) != null) {
            tmp.setAttribute("value", XMLUtil.toString(((Long) getSlot(valueIndex, tx)).longValue()));
        }
        if (getSlot(decimalsIndex, tx) != null) {
            tmp.setAttribute("decimals", XMLUtil.toString(((Integer) getSlot(decimalsIndex, tx)).intValue()));
        }
        // The XML attributes are named name and code, not accountName and accountCode as in
        // _ln_getFieldName; readXML reads the same short names.
        if (getSlot(nameIndex, tx) != null) {
            tmp.setAttribute("name", XMLUtil.toString((String) getSlot(nameIndex, tx)));
        }
        if (getSlot(codeIndex, tx) != null) {
            tmp.setAttribute("code", XMLUtil.toString((String) getSlot(codeIndex, tx)));
        }
        return tmp;
    }

    /**
     * A value is rebuilt only when both parts are present.
     */
    InstanceDocumentEditorValuePerAccountEntry toEditorEntry() {
        Transaction tx = Transaction.current();
        FormattedNumber value = null;
        // A value of 500 set through setAccountValue while decimals stay null still gives an entry
        // with a null value.
        if (getSlot(valueIndex, tx) != null && getSlot(decimalsIndex, tx) != null) {
            value = new FormattedNumber((Long) getSlot(valueIndex, tx), (Integer) getSlot(decimalsIndex, tx), false);
        }
        // The editor entry takes the code before the name, the reverse of their slot order.
        return new InstanceDocumentEditorValuePerAccountEntry((String) getSlot(codeIndex, tx), (String) getSlot(nameIndex, tx), value);
    }

    /**
     * Returns null when the row has no value.
     */
    @Nullable
    public Long getAccountValue() {
        Transaction tx = Transaction.current();
        return (Long) getSlot(valueIndex, tx);
    }

    /**
     * Writes only the value slot and leaves decimals as they are, so changing a whole number takes
     * both setters.
     */
    public void setAccountValue(@Nullable Long accountValue) {
        Transaction tx = Transaction.current();
        setSlot(accountValue, valueIndex, tx);
    }

    @Nullable
    public Integer getAccountDecimals() {
        Transaction tx = Transaction.current();
        return (Integer) getSlot(decimalsIndex, tx);
    }

    public void setAccountDecimals(@Nullable Integer accountDecimals) {
        Transaction tx = Transaction.current();
        setSlot(accountDecimals, decimalsIndex, tx);
    }

    /**
     * In this class name and code are written only by the entry constructor and readXML; there are
     * no setters for them.
     */
    public String getAccountName() {
        Transaction tx = Transaction.current();
        return (String) getSlot(nameIndex, tx);
    }

    public String getAccountCode() {
        Transaction tx = Transaction.current();
        return (String) getSlot(codeIndex, tx);
    }

    /**
     * Absent value or decimals attributes give null, and absent name or code give null through
     * getString's default, so each part is restored independently.
     */
    private void readXML(LNElement element) {
        Transaction tx = Transaction.current();
        setSlot(XMLUtil.containsAttribute(element, "value") ? Long.valueOf(XMLUtil.getLong(element, "value")) : null, valueIndex, tx);
        setSlot(XMLUtil.containsAttribute(element, "decimals") ? Integer.valueOf(XMLUtil.getInteger(element, "decimals")) : null, decimalsIndex, tx);
        setSlot(XMLUtil.getString(element, "name", null), nameIndex, tx);
        setSlot(XMLUtil.getString(element, "code", null), codeIndex, tx);
    }

    /**
     * Case numbers must match the index constants above. Any other index throws
     * IllegalStateException.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return this.accountValue;
            case 1:
                return this.accountDecimals;
            case 2:
                return this.accountName;
            case 3:
                return this.accountCode;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Casts to the field's type, so a value of the wrong type for its index fails with
     * ClassCastException.
     */
    public void _ln_setFieldValue(int index, Object o) {
        switch (index) {
            case 0:
                this.accountValue = (Long) o;
                return;
            case 1:
                this.accountDecimals = (Integer) o;
                return;
            case 2:
                this.accountName = (String) o;
                return;
            case 3:
                this.accountCode = (String) o;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Must cover every index handled by the switches, here 0 to 3.
        return 4;
    }

    /**
     * These names differ from the XML attribute names value, decimals, name and code used by
     * toXMLElement and readXML.
     */
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "accountValue";
            case 1:
                return "accountDecimals";
            case 2:
                return "accountName";
            case 3:
                return "accountCode";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * None of the four fields is swapped; only indices outside 0 to 3 throw.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    // Persistent field access goes through the transaction's change manager.
    private Object getSlot(int index, Transaction tx) {
        // The index is used unshifted, so slot numbers here are the case numbers of the _ln_
        // switches.
        return _ln_getChangeManager(tx).getFieldValue(this, index, tx);
    }

    private void setSlot(Object o, int index, Transaction tx) {
        _ln_getChangeManager(tx).setFieldValue(this, index, o, tx);
    }

    private Object readSwapSlot(int index, Transaction tx) {
        // Swap data is addressed by the index plus the superclass's field count.
        return tx.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapSlot(Object o, int index, Transaction tx) {
        tx.writeSwapData(this, index + super._ln_getFieldCount(), (Data) o);
    }

    /**
     * Framework constructors only call super and set no slots.
     */
    public PersistentEntryValuePerAccount(LogConstructorElement element) {
        super(element);
    }

    public PersistentEntryValuePerAccount(InstanceConstructorElement element) {
        super(element);
    }
}
