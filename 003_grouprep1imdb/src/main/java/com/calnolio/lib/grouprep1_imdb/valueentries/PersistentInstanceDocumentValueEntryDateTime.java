package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateTimeValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;
import com.calnolio.lisa.time.LisaTimeLegacyUtil;

import ln.base_data.Data;
import ln.base_data.time.TimeUtil;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.TimeOfDay;
import ln.base_encode.Encodings;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Persistent class for a date and time value entry.
 * 
 */
public class PersistentInstanceDocumentValueEntryDateTime extends AbstractPersistentInstanceDocumentValueEntry
		implements DefaultObjectGraphMember
{
	@NotNull
	private Date date;
	@NotNull
	private TimeOfDay timeOfDay;
	
	/**
	 * Constructor/Creation
	 * @param element the xml element containing all data
	 */
	public PersistentInstanceDocumentValueEntryDateTime(LNElement element) {
		// Both fields are set to NIL before the XML is read, so each holds a value from the start;
		// loadFromXML then overwrites both.
		Transaction transaction = Transaction.current();
		writeField(Date.NIL, fieldIdDate, transaction);
		writeField(TimeOfDay.NIL, fieldIdTimeOfDay, transaction);
		loadFromXML(element);
	}
	
	/**
	 * Constructor/Creation
	 * @param toStore the value entry whose date and time are stored
	 */
	public PersistentInstanceDocumentValueEntryDateTime(DateTimeValueEntry toStore) {
		Transaction transaction = Transaction.current();
		writeField(Date.NIL, fieldIdDate, transaction);
		writeField(TimeOfDay.NIL, fieldIdTimeOfDay, transaction);
		// The NIL defaults written just above are overwritten here, in the same transaction, by
		// the time and date taken from toStore.
		writeField(toStore.getTime(), fieldIdTimeOfDay, transaction);
		writeField(toStore.getDate(), fieldIdDate, transaction);
	}
	
	/**
	 * Only the superclass receives the element; no field is written here.
	 */
	public PersistentInstanceDocumentValueEntryDateTime(LogConstructorElement element) {
		super(element);
	}
	
	public PersistentInstanceDocumentValueEntryDateTime(InstanceConstructorElement element) {
		super(element);
	}
	
	@Override
	public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList list) {
		// The currency list is not used; the container is built from the two stored fields as seen
		// by the current transaction.
		Transaction transaction = Transaction.current();
		return new DateTimeValueEntry(
				(Date) this.readField(fieldIdDate, transaction),
				(TimeOfDay) this.readField(fieldIdTimeOfDay, transaction));
	}
	
	/** Returns the value of the specified field
	 * @param index the index of the field. See the static fieldId... constants
	 * @param transaction the current transaction
	 * @return The object containing the data. Cast it to the specified type
	 * */
	private Object readField(int index, Transaction transaction) {
		// Regular fields use the index unchanged (offset 0), so fieldIdDate and fieldIdTimeOfDay
		// must match the case numbers in _ln_getFieldValue.
		return _ln_getChangeManager(transaction).getFieldValue(this, index+0, transaction);
    }
	
	/** Sets the specified field 
	 * @param newValue the new value of the field.
	 * @param index Index of the field, see the static fieldId... constants
	 * @param transaction the current transaction */
	private void writeField(Object newValue, int index, Transaction transaction) {
		_ln_getChangeManager(transaction).setFieldValue(this, index+0, newValue, transaction);
    }
	
	/** Returns the value of the specified swap field
	 * @param index the index of the field. See the static fieldId... constants
	 * @param transaction the current transaction
	 * @return The object containing the data. Cast it to the specified type
	 * */
	private Object readSwapField(int index, Transaction transaction) {
		// Swap field indices are placed after the superclass's field count, not after this class's
		// count.
		return transaction.readSwapData(this, index+super._ln_getFieldCount());
    }
	
	/** Sets the specified swap field 
	 * @param newValue the new value of the field.
	 * @param index Index of the field, see the static fieldId... constants
	 * @param transaction the current transaction */
	private void writeSwapField(Object newValue, int index, Transaction transaction) {
		transaction.writeSwapData(this, index+super._ln_getFieldCount(), (Data) newValue);
	}
	
	@Override
	void doFillXMLElement(LNElement element) {
		Transaction transaction = Transaction.current();
		// The attribute names "date" and "timeOfDay" must stay in step with the names read back in
		// loadFromXML.
		element.setAttribute("date", Encodings.encodeToXML((Date) readField(fieldIdDate, transaction)));
		element.setAttribute("timeOfDay", Encodings.encodeToXML((TimeOfDay) readField(fieldIdTimeOfDay, transaction)));
	}
	
	private void loadFromXML(LNElement element) {
		Transaction transaction = Transaction.current();
		// A "day" attribute takes precedence over "date" and is converted from an integer with
		// LisaTimeLegacyUtil.decodeDayToDate.
		if(XMLUtil.containsAttribute(element, "day")){
			writeField(LisaTimeLegacyUtil.decodeDayToDate(XMLUtil.getInteger(element, "day")), fieldIdDate, transaction);
		} else {		
			// If "date" is absent, the default string "100:" is decoded instead.
			writeField((Date) Encodings.decodeFromXML(XMLUtil.getString(element, "date", "100:")), fieldIdDate, transaction);
		}
		// A "time" attribute takes precedence over "timeOfDay" and holds total seconds; 3661 gives
		// one hour, one minute and one second.
		if(XMLUtil.containsAttribute(element, "time")){
			writeField(TimeUtil.getTimeOfDayByTotalSeconds(XMLUtil.getLong(element, "time")), fieldIdTimeOfDay, transaction);
		} else {
			// Unlike "date", no default string is given here for "timeOfDay".
			writeField((TimeOfDay) Encodings.decodeFromXML(XMLUtil.getString(element, "timeOfDay")), fieldIdTimeOfDay, transaction);
		}
	}
	
	/** Field access by index for the persistence layer */
	public Object _ln_getFieldValue(int index) {
		// Index 0 is date and 1 is timeOfDay. This must agree with the fieldId constants,
		// _ln_getFieldName and _ln_getFieldCount. Any other index throws IllegalStateException.
		switch (index) {
			case 0:
				return date;
			case 1:
				return timeOfDay;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}
	
	public void _ln_setFieldValue(int index, Object newValue) {
		switch (index) {
			case 0:
				date = (Date) newValue;
				break;
			case 1:
				timeOfDay = (TimeOfDay) newValue;
				break;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}
	
	@Override
	public int _ln_getFieldCount() {
		// This counts regular fields only, and it must equal the number of cases handled in the
		// index switches.
		return 2;
	}
	
	public String _ln_getFieldName(int index) {
		switch (index) {
			case 0:
				return "date";
			case 1:
				return "timeOfDay";
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}
	
	/**
	 * Neither field is swapped, so all access goes through readField and writeField.
	 */
	public boolean _ln_isSwappedField(int index) {
		switch (index) {
			case 0:
				return false;
			case 1:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}
	
	/** Field id "date" */
	private static int fieldIdDate = 0;
	
	
	/** Field id "timeOfDay" */
	private static int fieldIdTimeOfDay = 1;
	
	
	/** Field id "reserved" */
	private static int fieldIdReserved = 2;
	
}
