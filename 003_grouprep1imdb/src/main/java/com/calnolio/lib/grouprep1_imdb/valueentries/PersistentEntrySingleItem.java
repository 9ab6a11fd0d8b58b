/*
 * Stores one text-and-number item of an instance document entry as a persistent object with three
 * fields: value, decimals and text. The constructors, getters and XML helpers read and write these
 * fields only through getSlot and setSlot, which go to the current transaction's change manager.
 * An item is built from an editor entry, where a FormattedNumber is split into a long value and a
 * decimal count, or from an XML element. It goes back out as an XML element through toXMLElement
 * or as a new editor entry through toEntry. The _ln_ methods map slot indices 0, 1 and 2 to the
 * backing fields, so the static index fields and those switches must agree.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleItemEntry;
import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

@Persistent
public class PersistentEntrySingleItem extends DefaultPersistentObject implements DefaultObjectGraphMember {

    /**
     * Holds FormattedNumber.longValue() of the source entry, or null when that entry had no
     * calculation value.
     */
    private Long value;

    /**
     * Holds the decimal count paired with value; it is set and cleared together with value on
     * every write path.
     */
    private Integer decimals;

    private String text;

    /**
     * Slot positions passed to getSlot and setSlot; they must match the case labels of the _ln_
     * switches (0 value, 1 decimals, 2 text).
     */
    private static int valueIndex = 0;

    private static int decimalsIndex = 1;

    private static int textIndex = 2;

    private static int reservedIndex = 3;

    /**
     * Each slot write goes through the current transaction, so this needs an active one.
     */
    PersistentEntrySingleItem(InstanceDocumentEditorSingleItemEntry textAndValueEntry) {
        Transaction tx = Transaction.current();
        FormattedNumber calculationValue = textAndValueEntry.getCalculationValue();
        setSlot(textAndValueEntry.getText(), textIndex, tx);
        // Both numeric slots become null together when there is no calculation value. Otherwise, a
        // value with 2 decimals and longValue 12345 stores decimals 2 and value 12345.
        setSlot(calculationValue != null ? Integer.valueOf(calculationValue.getDecimals()) : null, decimalsIndex, tx);
        setSlot(calculationValue != null ? Long.valueOf(calculationValue.longValue()) : null, valueIndex, tx);
    }

    PersistentEntrySingleItem(LNElement element) {
        readXML(element);
    }

    /**
     * The element name comes from the caller. Value and decimals are written only when non-null,
     * so readXML restores null from the missing attribute. Text is written on every call.
     */
    LNElement toXMLElement(String element) {
        Transaction tx = Transaction.current();
        LNElement tmp = new LNElement(element);
        if ((Long) getSlot(valueIndex, tx) != null) {
            tmp.setAttribute("value", XMLUtil.toString(((Long) getSlot(valueIndex, tx)).longValue()));
        }
        if ((Integer) getSlot(decimalsIndex, tx) != null) {
            tmp.setAttribute("decimals", XMLUtil.toString(((Integer) getSlot(decimalsIndex, tx)).intValue()));
        }
        tmp.setAttribute("text", XMLUtil.toString((String) getSlot(textIndex, tx)));
        return tmp;
    }

    InstanceDocumentEditorSingleItemEntry toEntry() {
        Transaction tx = Transaction.current();
        FormattedNumber calcValue = null;
        // A FormattedNumber is rebuilt only when both numeric slots are set; if either is null,
        // the entry carries the text with a null calculation value.
        if ((Long) getSlot(valueIndex, tx) != null && (Integer) getSlot(decimalsIndex, tx) != null) {
            calcValue = new FormattedNumber((Long) getSlot(valueIndex, tx), (Integer) getSlot(decimalsIndex, tx), false);
        }
        return new InstanceDocumentEditorSingleItemEntry((String) getSlot(textIndex, tx), calcValue);
    }

    /**
     * Null when the item was stored without a number.
     */
    @Nullable
    public Integer getDecimals() {
        Transaction tx = Transaction.current();
        return (Integer) getSlot(decimalsIndex, tx);
    }

    public String getText() {
        Transaction tx = Transaction.current();
        return (String) getSlot(textIndex, tx);
    }

    @Nullable
    public Long getValue() {
        Transaction tx = Transaction.current();
        return (Long) getSlot(valueIndex, tx);
    }

    /**
     * Mirrors toXMLElement: a missing value or decimals attribute gives a null slot. A missing
     * text attribute falls back to the display string that DisplayDataFormatContextManager makes
     * from UIName.DE("[leer]").
     */
    private void readXML(LNElement element) {
        Transaction tx = Transaction.current();
        setSlot(XMLUtil.containsAttribute(element, "value") ? Long.valueOf(XMLUtil.getLong(element, "value")) : null, valueIndex, tx);
        setSlot(XMLUtil.containsAttribute(element, "decimals") ? Integer.valueOf(XMLUtil.getInteger(element, "decimals")) : null, decimalsIndex, tx);
        setSlot(XMLUtil.getString(element, "text", DisplayDataFormatContextManager.toDisplayString(UIName.DE("[leer]"))), textIndex,
                tx);
    }

    /**
     * Raw field access by slot index, bypassing the change manager; any index other than 0 to 2
     * throws IllegalStateException.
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
     * Casts by index, so an object of the wrong type for a slot fails with ClassCastException.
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
     * Every valid index reports false; other indices throw like the other switches.
     */
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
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
     * superclass; they set no slots here.
     */
    public PersistentEntrySingleItem(LogConstructorElement element) {
        super(element);
    }

    public PersistentEntrySingleItem(InstanceConstructorElement element) {
        super(element);
    }
}
