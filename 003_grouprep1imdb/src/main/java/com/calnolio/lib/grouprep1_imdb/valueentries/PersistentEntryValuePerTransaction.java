/*
 * Stores one value in a transaction currency as a persistent object with five slots: a currency
 * identifier and two numbers, transaction and local, each split into a long value and a decimal
 * count. The entry and XML constructors fill the slots in the current transaction.
 * createXMLElement and createEditorEntry turn them back into XML or an editor entry, and
 * createEditorEntry resolves the identifier against an InstanceDocumentCurrencyList. setNumber
 * with getNumber, and readNumber with writeNumber, handle a value-and-decimals pair as a unit, so
 * both numbers share one code path. Subclasses put their own fields from slot 5 on and reuse
 * createXMLElement and the getters defined here.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerTransactionEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UUID;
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
 * Persistent copy of one value in a transaction currency: the currency's identifier in the
 * collection, and the values in the transaction and in the local currency, each split into a
 * value and a decimal count. Subclasses add their fields after these five.
 */
@Persistent
public class PersistentEntryValuePerTransaction extends DefaultPersistentObject implements DefaultObjectGraphMember {

    /**
     * NIL rather than null marks a missing currency in the entry and XML constructors, so
     * getTransactionCurrency can test isNIL directly.
     */
    private UUID currencyIdentifier;

    private Long transactionValue;

    private Integer transactionDecimals;

    private Long localValue;

    private Integer localDecimals;

    /**
     * These indices must equal the case numbers in the _ln_ switch methods. reservedIndex equals
     * the field count.
     */
    private static int currencyIndex = 0;

    private static int transactionValueIndex = 1;

    private static int transactionDecimalsIndex = 2;

    private static int localValueIndex = 3;

    private static int localDecimalsIndex = 4;

    private static int reservedIndex = 5;

    /**
     * An entry without a transaction currency stores the NIL identifier.
     */
    PersistentEntryValuePerTransaction(InstanceDocumentEditorValuePerTransactionEntry entry) {
        Transaction tx = Transaction.current();
        InstanceDocumentCurrency currency = entry.getTransactionCurrency();
        // Only the currency's ID is kept; getTransactionCurrency rebuilds the full currency from
        // the list when needed.
        setSlot(currency != null ? currency.getCurrencyID() : UUID.NIL, currencyIndex, tx);
        setNumber(entry.getTransactionCurrencyValue(), transactionValueIndex, transactionDecimalsIndex, tx);
        setNumber(entry.getLocalCurrencyValue(), localValueIndex, localDecimalsIndex, tx);
    }

    PersistentEntryValuePerTransaction(LNElement element) {
        Transaction tx = Transaction.current();
        // Read with getUUIDOrNIL, keeping the NIL convention of the entry constructor.
        setSlot(XMLUtil.getUUIDOrNIL(element, "currencyIdentifier"), currencyIndex, tx);
        readNumber(element, "transactionValue", "transactionDecimals", transactionValueIndex, transactionDecimalsIndex, tx);
        readNumber(element, "localValue", "localDecimals", localValueIndex, localDecimalsIndex, tx);
    }

    /**
     * Null values are left out and read back as null.
     */
    LNElement createXMLElement(String element) {
        Transaction tx = Transaction.current();
        LNElement tmp = new LNElement(element);
        // The identifier is always written, NIL included, while the numbers below are written only
        // when present.
        tmp.setAttribute("currencyIdentifier", XMLUtil.toString((UUID) getSlot(currencyIndex, tx)));
        writeNumber(tmp, "transactionValue", "transactionDecimals", transactionValueIndex, transactionDecimalsIndex, tx);
        writeNumber(tmp, "localValue", "localDecimals", localValueIndex, localDecimalsIndex, tx);
        return tmp;
    }

    /**
     * The transaction currency is looked up in the collection's currencies and carries their
     * conversion rates; a NIL identifier gives no currency.
     */
    InstanceDocumentEditorValuePerTransactionEntry createEditorEntry(InstanceDocumentCurrencyList ccList) {
        return new InstanceDocumentEditorValuePerTransactionEntry(getTransactionCurrency(ccList), getTransactionCurrencyValue(), getLocalCurrencyValue());
    }

    /**
     * The currency identifier is replaced when the mapping holds it; other identifiers stay.
     */
    void replaceCurrency(Map<UUID, UUID> idMapping) {
        Transaction tx = Transaction.current();
        // With a mapping from A to B, an entry holding A switches to B, and one holding an
        // unmapped C keeps C.
        UUID newIdentifier = idMapping.get((UUID) getSlot(currencyIndex, tx));
        if (newIdentifier != null) {
            setSlot(newIdentifier, currencyIndex, tx);
        }
    }

    public UUID getCurrencyIdentifier() {
        Transaction tx = Transaction.current();
        return (UUID) getSlot(currencyIndex, tx);
    }

    @Nullable
    InstanceDocumentCurrency getTransactionCurrency(InstanceDocumentCurrencyList ccList) {
        UUID identifier = getCurrencyIdentifier();
        // The result of findCurrency is used directly, so a non-NIL identifier is expected to be
        // found in ccList; the container gets the list's conversion rates and group currency.
        return identifier.isNIL() ? null
                : ccList.findCurrency(identifier).createContainer(ccList.getCurrencyConversionRatesMap(), ccList.getGroupCurrency());
    }

    @Nullable
    FormattedNumber getTransactionCurrencyValue() {
        // Each call reads the slots anew through the current transaction, so it reflects writes
        // made earlier in that transaction.
        return getNumber(transactionValueIndex, transactionDecimalsIndex, Transaction.current());
    }

    @Nullable
    FormattedNumber getLocalCurrencyValue() {
        return getNumber(localValueIndex, localDecimalsIndex, Transaction.current());
    }

    /**
     * Value 12345 with decimals 2 is passed to FormattedNumber as those two parts with false;
     * value 12345 with decimals null gives null.
     */
    private FormattedNumber getNumber(int valueIndex, int decimalsIndex, Transaction tx) {
        // A number is rebuilt only when both parts are present.
        if (getSlot(valueIndex, tx) == null || getSlot(decimalsIndex, tx) == null) {
            return null;
        }
        return new FormattedNumber((Long) getSlot(valueIndex, tx), (Integer) getSlot(decimalsIndex, tx), false);
    }

    private void setNumber(FormattedNumber number, int valueIndex, int decimalsIndex, Transaction tx) {
        // A null number clears both slots, so from an entry a pair is either both null or both
        // set.
        setSlot(number != null ? Long.valueOf(number.longValue()) : null, valueIndex, tx);
        setSlot(number != null ? Integer.valueOf(number.getDecimals()) : null, decimalsIndex, tx);
    }

    private void readNumber(LNElement element, String value, String decimals, int valueIndex, int decimalsIndex, Transaction tx) {
        // Attribute names are passed in so both numbers share one reader; each absent attribute
        // gives null for its own part.
        setSlot(XMLUtil.containsAttribute(element, value) ? Long.valueOf(XMLUtil.getLong(element, value)) : null, valueIndex, tx);
        setSlot(XMLUtil.containsAttribute(element, decimals) ? Integer.valueOf(XMLUtil.getInteger(element, decimals)) : null, decimalsIndex, tx);
    }

    private void writeNumber(LNElement element, String value, String decimals, int valueIndex, int decimalsIndex, Transaction tx) {
        // The counterpart of readNumber: each part is written on its own, so a half-filled pair
        // round-trips as half-filled.
        if (getSlot(valueIndex, tx) != null) {
            element.setAttribute(value, XMLUtil.toString(((Long) getSlot(valueIndex, tx)).longValue()));
        }
        if (getSlot(decimalsIndex, tx) != null) {
            element.setAttribute(decimals, XMLUtil.toString(((Integer) getSlot(decimalsIndex, tx)).intValue()));
        }
    }

    /**
     * Cases 0 to 4 follow the index constants; subclasses call this for indices below five and
     * handle the rest themselves.
     */
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return this.currencyIdentifier;
            case 1:
                return this.transactionValue;
            case 2:
                return this.transactionDecimals;
            case 3:
                return this.localValue;
            case 4:
                return this.localDecimals;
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
                this.currencyIdentifier = (UUID) o;
                return;
            case 1:
                this.transactionValue = (Long) o;
                return;
            case 2:
                this.transactionDecimals = (Integer) o;
                return;
            case 3:
                this.localValue = (Long) o;
                return;
            case 4:
                this.localDecimals = (Integer) o;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Subclasses add to this count and subtract it to find their own indices, so changing it
        // shifts every subclass's slot numbers.
        return 5;
    }

    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "currencyIdentifier";
            case 1:
                return "transactionValue";
            case 2:
                return "transactionDecimals";
            case 3:
                return "localValue";
            case 4:
                return "localDecimals";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    public boolean _ln_isSwappedField(int index) {
        // All five fields are unswapped; the range check rejects the same indices as the switches
        // of the other _ln_ methods.
        if (index < 0 || index > 4) {
            throw new IllegalStateException("wrong index: " + index);
        }
        return false;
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
     * Used by the persistence framework to rebuild an instance; no slot is written here.
     */
    public PersistentEntryValuePerTransaction(LogConstructorElement element) {
        super(element);
    }

    public PersistentEntryValuePerTransaction(InstanceConstructorElement element) {
        super(element);
    }
}
