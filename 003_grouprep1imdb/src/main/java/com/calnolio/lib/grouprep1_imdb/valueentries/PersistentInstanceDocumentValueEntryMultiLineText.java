package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiLineTextValueEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Persistent class for a multi line text value entry.
 * 
 */
public class PersistentInstanceDocumentValueEntryMultiLineText extends AbstractPersistentInstanceDocumentValueEntry
		implements DefaultObjectGraphMember
{
	private String value;
	
	/**
	 * Constructor/Creation
	 * @param element the xml element containing all data
	 */
	public PersistentInstanceDocumentValueEntryMultiLineText(LNElement element) {
		// Unlike the date and time entry, no default is written first; value comes only from the
		// "value" attribute.
		loadFromXML(element);
	}
	
	/**
	 * Constructor/Creation
	 * @param toStore the value entry whose text is stored
	 */
	public PersistentInstanceDocumentValueEntryMultiLineText(MultiLineTextValueEntry toStore) {
		Transaction transaction = Transaction.current();
		// The text stored is toStore.getValueString().
		writeField(toStore.getValueString(), fieldIdValue, transaction);
	}
	
	/**
	 * Only the superclass receives the element; no field is written here.
	 */
	public PersistentInstanceDocumentValueEntryMultiLineText(LogConstructorElement element) {
		super(element);
	}
	
	public PersistentInstanceDocumentValueEntryMultiLineText(InstanceConstructorElement element) {
		super(element);
	}
	
	@Override
	public com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList list) {
		Transaction transaction = Transaction.current();
		// The currency list is not used; the text is read in the current transaction.
		return new MultiLineTextValueEntry(
				(String) this.readField(fieldIdValue, transaction));
	}
	
	/** Returns the value of the specified field
	 * @param index the index of the field. See the static fieldId... constants
	 * @param transaction the current transaction
	 * @return The object containing the data. Cast it to the specified type
	 * */
	private Object readField(int index, Transaction transaction) {
		// Regular fields use the index unchanged (offset 0), so fieldIdValue must match the case
		// number in _ln_getFieldValue.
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
		// Swap field indices are placed after the superclass's field count.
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
	public void doFillXMLElement(LNElement element) {
		Transaction transaction = Transaction.current();
		// The attribute name "value" must stay in step with loadFromXML.
		element.setAttribute("value", (String) readField(fieldIdValue, transaction));
	}
	
	private void loadFromXML(LNElement element) {
		Transaction transaction = Transaction.current();
		writeField(XMLUtil.getString(element, "value"), fieldIdValue, transaction);
	}
	
	/** Field access by index for the persistence layer */
	public Object _ln_getFieldValue(int index) {
		// Only index 0 exists. This must agree with fieldIdValue, _ln_getFieldName and
		// _ln_getFieldCount returning 1. Any other index throws IllegalStateException.
		switch (index) {
			case 0:
				return value;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}
	
	public void _ln_setFieldValue(int index, Object newValue) {
		switch (index) {
			case 0:
				value = (String) newValue;
				break;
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
	
	/**
	 * The field is not swapped, so all access goes through readField and writeField.
	 */
	public boolean _ln_isSwappedField(int index) {
		switch (index) {
			case 0:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}
	
	/** Field id "value" */
	private static int fieldIdValue = 0;
	
	
	/** Field id "reserved" */
	private static int fieldIdReserved = 1;
	
}
