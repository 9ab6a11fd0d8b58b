/*
 * Persists a date value entry in one Date field that is read and written through the current
 * transaction's change manager. It is built from a DateValueEntry or from an XML element.
 * createContainer rebuilds it into a DateValueEntry, and doFillXMLElement writes it as a date
 * attribute encoded with Encodings. Reading accepts two XML forms: an integer day attribute
 * converted by LisaTimeLegacyUtil, or the encoded date attribute that doFillXMLElement itself
 * produces.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;
import com.calnolio.lisa.time.LisaTimeLegacyUtil;

import ln.base_data.Data;
import ln.base_data.time.point.Date;
import ln.base_encode.Encodings;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class PersistentInstanceDocumentValueEntryDate extends AbstractPersistentInstanceDocumentValueEntry
        implements DefaultObjectGraphMember {

    private Date date;

    private static int dateIndex = 0;

    private static int reservedIndex = 1;

    public PersistentInstanceDocumentValueEntryDate(DateValueEntry entry) {
        Transaction tx = Transaction.current();
        // Stores the entry's Date as given, through the current transaction.
        setSlot(entry.getDate(), dateIndex, tx);
    }

    public PersistentInstanceDocumentValueEntryDate(LNElement element) {
        readXML(element);
    }

    @Override
    public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList referenceCurrencyList) {
        // Builds a new DateValueEntry from the stored date on each call.
        Transaction tx = Transaction.current();
        DateValueEntry entry = new DateValueEntry((Date) getSlot(dateIndex, tx));
        return entry;
    }

    @Override
    void doFillXMLElement(LNElement element) {
        Transaction tx = Transaction.current();
        // Writes only the encoded date attribute, never day, so an element read in the day form is
        // written back in the encoded form.
        element.setAttribute("date", Encodings.encodeToXML((Date) getSlot(dateIndex, tx)));
    }

    private void readXML(LNElement element) {
        Transaction tx = Transaction.current();
        // The day attribute wins when both are present; otherwise the date attribute string is
        // decoded with Encodings and cast to Date.
        if (XMLUtil.containsAttribute(element, "day")) {
            setSlot(LisaTimeLegacyUtil.decodeDayToDate(XMLUtil.getInteger(element, "day")), dateIndex, tx);
        } else {
            setSlot((Date) Encodings.decodeFromXML(XMLUtil.getString(element, "date")), dateIndex, tx);
        }
    }

    /**
     * Single-slot field map: index 0 is the date, and any other index throws
     * IllegalStateException.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return this.date;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    public void _ln_setFieldValue(int index, Object o) {
        switch (index) {
            case 0:
                // Casts by index, so a non-Date object fails with ClassCastException.
                this.date = (Date) o;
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
                return "date";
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
    public PersistentInstanceDocumentValueEntryDate(LogConstructorElement element) {
        super(element);
    }

    public PersistentInstanceDocumentValueEntryDate(InstanceConstructorElement element) {
        super(element);
    }
}
