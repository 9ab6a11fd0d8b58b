/*
 * Holds a transaction-based value entry as a persistent list of per-transaction entries, built
 * from an editor value entry or from XML and convertible back into both. The list is the only
 * field, shared with the superclass through getTransactions and with the persistence layer as
 * index 0 of the _ln_ accessors. createContainer produces an editor value entry without any
 * currency container, and doFillXMLElement and loadEntries agree on one child element name so
 * saved entries reload in the same order.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerTransactionValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerTransactionEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

public class PersistentInstanceDocumentValueEntryValuePerTransaction
		extends AbstractPersistentTransactionCurrencyHolder<PersistentEntryValuePerTransaction>
		implements DefaultObjectGraphMember {

	/**
	 * Sole persistent field, index 0 for the _ln_ accessors; insertion order follows the editor
	 * list or the XML children.
	 */
	private PersistentList<PersistentEntryValuePerTransaction> valuePerTransactionList;
	
	private static int ZERO_VALUE = 0;
	private static int ONE_VALUE = 1;
    
	/////////////////
	// CONSTRUCTOR //
	/////////////////
	
	public PersistentInstanceDocumentValueEntryValuePerTransaction(
			ValuePerTransactionValueEntry value) {
		// init the list
		valuePerTransactionList = new PersistentArrayList<PersistentEntryValuePerTransaction>();

		// convert all entries from the given input
		for (InstanceDocumentEditorValuePerTransactionEntry inputEntry : (List<InstanceDocumentEditorValuePerTransactionEntry>) (List) value
				.getValuePerTransactionEntryList()) {
			// Each editor entry yields one persistent entry; the raw-List cast defers the element
			// type check to this loop, where a wrong element throws ClassCastException.
			valuePerTransactionList
					.add(new PersistentEntryValuePerTransaction(
							inputEntry));
		}
	}

	/**
	 * Fills the fresh list from xmlElement's children of the name doFillXMLElement uses.
	 */
	public PersistentInstanceDocumentValueEntryValuePerTransaction(LNElement xmlElement) {
		// init the list
		valuePerTransactionList = new PersistentArrayList<PersistentEntryValuePerTransaction>();
		
		// load all entries from the given input
		loadEntries(xmlElement);
	}
	
	/////////////
	// METHODS //
	/////////////
	
    @Override
    public int getValueCount() {
    	// Zero when no entries are stored.
    	return valuePerTransactionList.size();    
    }

	@Override
	public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList ccList) {
		// construct a new list
		List newEntryList = new ArrayList<>();

		// fill the list
		for (PersistentEntryValuePerTransaction curEntry : valuePerTransactionList) {
			// ccList is passed to each entry when it builds its editor entry; order matches the
			// stored list.
			newEntryList.add(curEntry.createEditorEntry(ccList));
		}

		// Only the entry list is passed, so no local-currency container is built here, whatever
		// ccList holds.
		return new ValuePerTransactionValueEntry(newEntryList);
	}
    
	//////////////////////////////////////////////////////////////////////
	// METHODS LINKED TO VALUEPERTRANSACTIONLIST ELEMENT //
	//////////////////////////////////////////////////////////////////////
	@Override
	PersistentList<PersistentEntryValuePerTransaction> getTransactions() {
		// The returned list is the field itself, so superclass edits through it change the stored
		// entries.
		return valuePerTransactionList;
	}

	//////////////////////////////////
	// METHODS TO FILL XML ELEMENTS //
	//////////////////////////////////

	@Override
	public void doFillXMLElement(LNElement parentElement) {

		for (PersistentEntryValuePerTransaction curEntry : valuePerTransactionList) {
			// Writes one child per entry in list order; the name must match the one loadEntries
			// reads, or entries vanish on reload.
			parentElement.addChild(curEntry
					.createXMLElement("valuePerTransactionEntry"));
		}

	}

	////////////////
	// XML HELPER //
	////////////////
	
	private void loadEntries(LNElement predefList) {
		// Children with any other name are skipped.
		List<LNElement> predefElementList = (List<LNElement>) (List) predefList.getChildren("valuePerTransactionEntry");

		for (LNElement curElement : predefElementList) {
			valuePerTransactionList.add(new PersistentEntryValuePerTransaction(
					curElement));
		}
	}

	//////////////////////////
	// PERSISTENCE ACCESSORS //
	//////////////////////////

	public Object _ln_getFieldValue(int index) {
		try {
			// Only index 0 is valid; every other index reaches the IllegalStateException after the
			// switch, giving e.g. "wrong index: 2".
			switch (index) {
				case 0:
					return valuePerTransactionList;
				default:
					break;
			}
		} catch (IllegalStateException e) {
			// The same exception object is rethrown, since forwardException returns its argument.
			throw forwardException(e);
		}
		throw new IllegalStateException(new StringBuilder().append("wrong index: ").append(index).toString());
	}

	public void _ln_setFieldValue(int index, Object value) {
		try {
			switch (index) {
				case 0:
					// Unchecked raw cast; a value that is not a PersistentList throws
					// ClassCastException here.
					valuePerTransactionList = (PersistentList) value;
					return;
				default:
					break;
			}
		} catch (IllegalStateException e) {
			throw forwardException(e);
		}
		throw new IllegalStateException(new StringBuilder().append("wrong index: ").append(index).toString());
	}

	@Override
	public int _ln_getFieldCount() {
		// Kept equal to the count of cases in the _ln_ accessors.
		return 1;
	}

	public String _ln_getFieldName(int index) {
		try {
			switch (index) {
				case 0:
					return "valuePerTransactionList";
				default:
					break;
			}
		} catch (IllegalStateException e) {
			throw forwardException(e);
		}
		throw new IllegalStateException(new StringBuilder().append("wrong index: ").append(index).toString());
	}

	public boolean _ln_isSwappedField(int index) {
		try {
			switch (index) {
				case 0:
					// The list is stored as a normal field, not as swap data.
					return false;
				default:
					break;
			}
		} catch (IllegalStateException e) {
			throw forwardException(e);
		}
		throw new IllegalStateException(new StringBuilder().append("wrong index: ").append(index).toString());
	}

	private Object readFieldValue(int index, Transaction transaction) {
		return _ln_getChangeManager(transaction).getFieldValue(this, index + 0, transaction);
	}

	private void writeFieldValue(Object value, int index, Transaction transaction) {
		_ln_getChangeManager(transaction).setFieldValue(this, index + 0, value, transaction);
	}

	private Object readSwappedFieldValue(int index, Transaction transaction) {
		return transaction.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwappedFieldValue(Object value, int index, Transaction transaction) {
		transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	/**
	 * Neither this nor the next constructor creates the list; it remains null until
	 * _ln_setFieldValue(0, ...) sets it.
	 */
	public PersistentInstanceDocumentValueEntryValuePerTransaction(LogConstructorElement element) {
		super(element);
	}

	public PersistentInstanceDocumentValueEntryValuePerTransaction(InstanceConstructorElement element) {
		super(element);
	}

	/**
	 * Returns its argument untouched for the catch blocks to rethrow.
	 */
	private static IllegalStateException forwardException(IllegalStateException e) {
		return e;
	}

}
