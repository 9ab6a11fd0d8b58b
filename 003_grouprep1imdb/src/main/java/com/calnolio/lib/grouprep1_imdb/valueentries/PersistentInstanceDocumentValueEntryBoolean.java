/*
 * Persists a boolean value entry in one primitive field that is read and written through the
 * current transaction's change manager. It is built from a BooleanValueEntry or from the value
 * attribute of an XML element. createContainer turns it back into a BooleanValueEntry, and
 * doFillXMLElement writes it out as a value attribute.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.BooleanValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class PersistentInstanceDocumentValueEntryBoolean extends AbstractPersistentInstanceDocumentValueEntry
        implements DefaultObjectGraphMember {

    private boolean value;

    private static int valueIndex = 0;

    private static int reservedIndex = 1;

    /**
     * Unboxes getBoolValue(), so the source entry must hold a non-null Boolean.
     */
    public PersistentInstanceDocumentValueEntryBoolean(BooleanValueEntry entry) {
        Transaction tx = Transaction.current();
        setSlot(Boolean.valueOf(entry.getBoolValue().booleanValue()), valueIndex, tx);
    }

    public PersistentInstanceDocumentValueEntryBoolean(LNElement element) {
        readXML(element);
    }

    @Override
    public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList referenceCurrencyList) {
        // Casts the slot to Boolean and wraps it in a new editor entry on each call.
        Transaction tx = Transaction.current();
        BooleanValueEntry entry = new BooleanValueEntry((Boolean) getSlot(valueIndex, tx));
        return entry;
    }

    @Override
    void doFillXMLElement(LNElement element) {
        Transaction tx = Transaction.current();
        // Writes the flag with XMLUtil.toString, the form that readXML reads back with
        // XMLUtil.getBoolean.
        element.setAttribute("value", XMLUtil.toString(((Boolean) getSlot(valueIndex, tx)).booleanValue()));
    }

    private void readXML(LNElement element) {
        Transaction tx = Transaction.current();
        // A missing value attribute reads as false, so an element without it restores false.
        setSlot(Boolean.valueOf(XMLUtil.getBoolean(element, "value", false)), valueIndex, tx);
    }

    /**
     * Single-slot field map: index 0 is the flag, and any other index throws
     * IllegalStateException.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return this.value;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    public void _ln_setFieldValue(int index, Object o) {
        switch (index) {
            case 0:
                // The Boolean is auto-unboxed into the primitive field.
                this.value = (Boolean) o;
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
                return "value";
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
     * superclass; they set no slot here.
     */
    public PersistentInstanceDocumentValueEntryBoolean(LogConstructorElement element) {
        super(element);
    }

    public PersistentInstanceDocumentValueEntryBoolean(InstanceConstructorElement element) {
        super(element);
    }
}
