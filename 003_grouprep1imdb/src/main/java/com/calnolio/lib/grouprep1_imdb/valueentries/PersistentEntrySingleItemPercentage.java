/*
 * Stores one single item with a text and an optional percentage as a persistent object with three
 * slots: the percentage's long value, its decimal count and the text. The editor-entry and XML
 * constructors write these slots in the current transaction, toXMLElement writes the non-null
 * slots as attributes, and toEditorEntry rebuilds the editor entry, turning value and decimals
 * back into a FormattedNumber. The class's own code reads and writes stored values only through
 * getSlot and setSlot, which use the transaction's change manager. The _ln_ methods give the
 * persistence framework access to the backing fields by the same indices.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleItemPercentageEntry;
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
 * Persistent copy of one single item with a percentage: a text plus an optional percentage split
 * into a value and a decimal count, like {@link PersistentEntrySingleItem}.
 */
@Persistent
public class PersistentEntrySingleItemPercentage extends DefaultPersistentObject implements DefaultObjectGraphMember {

    /**
     * value and decimals together hold one FormattedNumber as its longValue() and getDecimals().
     */
    private Long value;

    private Integer decimals;

    private String text;

    /**
     * These indices must equal the case numbers in the _ln_ switch methods. reservedIndex equals
     * the field count.
     */
    private static int valueIndex = 0;

    private static int decimalsIndex = 1;

    private static int textIndex = 2;

    private static int reservedIndex = 3;

    PersistentEntrySingleItemPercentage(InstanceDocumentEditorSingleItemPercentageEntry entry) {
        Transaction tx = Transaction.current();
        // A null calculation value leaves both value and decimals null, so toEditorEntry later
        // gives back an entry without a percentage.
        FormattedNumber percentage = entry.getCalculationValue();
        setSlot(entry.getText(), textIndex, tx);
        setSlot(percentage != null ? Integer.valueOf(percentage.getDecimals()) : null, decimalsIndex, tx);
        setSlot(percentage != null ? Long.valueOf(percentage.longValue()) : null, valueIndex, tx);
    }

    PersistentEntrySingleItemPercentage(LNElement element) {
        Transaction tx = Transaction.current();
        // A missing attribute becomes null instead of a parsed number, matching toXMLElement,
        // which leaves out null slots.
        setSlot(XMLUtil.containsAttribute(element, "value") ? Long.valueOf(XMLUtil.getLong(element, "value")) : null, valueIndex, tx);
        setSlot(XMLUtil.containsAttribute(element, "decimals") ? Integer.valueOf(XMLUtil.getInteger(element, "decimals")) : null, decimalsIndex, tx);
        setSlot(XMLUtil.getString(element, "text", null), textIndex, tx);
    }

    /**
     * Null parts are left out, and read back as null.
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
        if (getSlot(textIndex, tx) != null) {
            tmp.setAttribute("text", XMLUtil.toString((String) getSlot(textIndex, tx)));
        }
        return tmp;
    }

    /**
     * A percentage is rebuilt only when both parts are present.
     */
    InstanceDocumentEditorSingleItemPercentageEntry toEditorEntry() {
        Transaction tx = Transaction.current();
        FormattedNumber percentage = null;
        // An element with a value but no decimals attribute therefore yields a null percentage,
        // and the lone value is not passed on.
        if (getSlot(valueIndex, tx) != null && getSlot(decimalsIndex, tx) != null) {
            percentage = new FormattedNumber((Long) getSlot(valueIndex, tx), (Integer) getSlot(decimalsIndex, tx), false);
        }
        return new InstanceDocumentEditorSingleItemPercentageEntry((String) getSlot(textIndex, tx), percentage);
    }

    /**
     * Cases 0 to 2 are value, decimals and text, in the order of valueIndex, decimalsIndex and
     * textIndex; any other index throws IllegalStateException.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return this.value;
            case 1:
                return this.decimals;
            case 2:
                return this.text;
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
                this.value = (Long) o;
                return;
            case 1:
                this.decimals = (Integer) o;
                return;
            case 2:
                this.text = (String) o;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Three fields: the cases 0 to 2 and the value of reservedIndex.
        return 3;
    }

    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "value";
            case 1:
                return "decimals";
            case 2:
                return "text";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * None of the three fields is swapped; only indices outside 0 to 2 throw.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0:
            case 1:
            case 2:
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
        return tx.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapSlot(Object o, int index, Transaction tx) {
        tx.writeSwapData(this, index + super._ln_getFieldCount(), (Data) o);
    }

    /**
     * Used by the persistence framework to rebuild an instance; no slot is written here.
     */
    public PersistentEntrySingleItemPercentage(LogConstructorElement element) {
        super(element);
    }

    public PersistentEntrySingleItemPercentage(InstanceConstructorElement element) {
        super(element);
    }
}
