/*
 * Stores one FormattedNumber as two persistent fields, its long value and its decimal count, and
 * converts it to and from XML attributes for the value entries that extend this class. The
 * constructors write both parts through the current transaction's change manager. getValue
 * rebuilds the number only when both parts are present, and doFillXMLElement writes only the parts
 * that are not null. The _ln_ methods expose the two fields to the persistence framework by index.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AbstractNumberValueEntry;
import com.calnolio.lisa.util.FormattedNumber;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the value entries holding one number: field 0 is its value, field 1 its decimal count.
 * An entry without a number keeps both null and writes no attribute.
 */
public abstract class AbstractPersistentDecimalValueEntry extends AbstractPersistentInstanceDocumentValueEntry implements DefaultObjectGraphMember {

	private Long value;

	private Integer decimals;

	/**
	 * These indices must match the case numbers in the _ln_ switches, and fieldCount must match
	 * _ln_getFieldCount.
	 */
	private static int fieldIdValue = 0;
	private static int fieldIdDecimals = 1;
	private static int fieldCount = 2;

	protected AbstractPersistentDecimalValueEntry(AbstractNumberValueEntry toStore) {
		this(toStore.getValue());
	}

	protected AbstractPersistentDecimalValueEntry(@Nullable FormattedNumber number) {
		super();
		Transaction transaction = Transaction.current();
		// A null number stores null in both fields, so getValue returns null and doFillXMLElement
		// writes no attribute.
		writeField(number != null ? Long.valueOf(number.longValue()) : null, fieldIdValue, transaction);
		writeField(number != null ? Integer.valueOf(number.getDecimals()) : null, fieldIdDecimals, transaction);
	}

	/**
	 * Reads the attributes that doFillXMLElement writes; missing ones give no number.
	 */
	protected AbstractPersistentDecimalValueEntry(LNElement element) {
		super();
		Transaction transaction = Transaction.current();
		// The two attributes are read independently; an element that has only one of them stores
		// one part, and getValue then returns null.
		writeField(XMLUtil.containsAttribute(element, "value") ? Long.valueOf(XMLUtil.getLong(element, "value")) : null, fieldIdValue, transaction);
		writeField(XMLUtil.containsAttribute(element, "decimals") ? Integer.valueOf(XMLUtil.getInteger(element, "decimals")) : null, fieldIdDecimals,
				transaction);
	}

	/**
	 * The stored number, rebuilt only when both parts are present.
	 */
	@Nullable
	public FormattedNumber getValue() {
		Transaction transaction = Transaction.current();
		Long storedValue = (Long) readField(fieldIdValue, transaction);
		Integer storedDecimals = (Integer) readField(fieldIdDecimals, transaction);
		// Example: stored value 12345 with decimals 2 gives new FormattedNumber(12345, 2, false);
		// if either part is null, the result is null.
		return storedValue == null || storedDecimals == null ? null : new FormattedNumber(storedValue, storedDecimals, false);
	}

	@Override
	void doFillXMLElement(LNElement element) {
		Transaction transaction = Transaction.current();
		// Each readField call goes through the change manager, so the field is read once for the
		// null test and once more for the value.
		if (readField(fieldIdValue, transaction) != null) {
			element.setAttribute("value", XMLUtil.toString(((Long) readField(fieldIdValue, transaction)).longValue()));
		}
		if (readField(fieldIdDecimals, transaction) != null) {
			element.setAttribute("decimals", XMLUtil.toString(((Integer) readField(fieldIdDecimals, transaction)).intValue()));
		}
	}

	private Object readField(int index, Transaction transaction) {
		// Fields are addressed at their own index, with no offset added.
		return _ln_getChangeManager(transaction).getFieldValue(this, index + 0, transaction);
	}

	private void writeField(Object newValue, int index, Transaction transaction) {
		_ln_getChangeManager(transaction).setFieldValue(this, index + 0, newValue, transaction);
	}

	private Object readSwapField(int index, Transaction transaction) {
		return transaction.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwapField(Object newValue, int index, Transaction transaction) {
		transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) newValue);
	}

	public Object _ln_getFieldValue(int index) {
		switch (index) {
			case 0:
				return value;
			case 1:
				return decimals;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	public void _ln_setFieldValue(int index, Object newValue) {
		switch (index) {
			case 0:
				value = (Long) newValue;
				return;
			case 1:
				decimals = (Integer) newValue;
				return;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount() {
		// This must stay equal to fieldCount and to the number of cases in the switches below.
		return 2;
	}

	public String _ln_getFieldName(int index) {
		switch (index) {
			case 0:
				return "value";
			case 1:
				return "decimals";
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	public boolean _ln_isSwappedField(int index) {
		switch (index) {
			case 0:
			case 1:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	/**
	 * These constructors only hand the framework's element to the superclass and write no field.
	 */
	protected AbstractPersistentDecimalValueEntry(LogConstructorElement element) {
		super(element);
	}

	protected AbstractPersistentDecimalValueEntry(InstanceConstructorElement element) {
		super(element);
	}
}
