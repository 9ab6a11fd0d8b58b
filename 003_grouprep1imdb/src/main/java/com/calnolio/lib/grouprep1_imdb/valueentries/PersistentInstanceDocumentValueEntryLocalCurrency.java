package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.LocalCurrencyValueEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

/**
 * Persistent class for a local currency value entry.
 * 
 */
public class PersistentInstanceDocumentValueEntryLocalCurrency extends AbstractPersistentDecimalValueEntry
		implements DefaultObjectGraphMember
{
	/**
	 * Constructor/Creation
	 * @param element the xml element containing all data
	 */
	public PersistentInstanceDocumentValueEntryLocalCurrency(LNElement element) {
		super(element);
	}
	
	/**
	 * Constructor/Creation
	 * @param toStore the value entry whose value is stored
	 */
	public PersistentInstanceDocumentValueEntryLocalCurrency(LocalCurrencyValueEntry toStore) {
		super(toStore);
	}
	
	/**
	 * Only the superclass receives the element; no field is written here.
	 */
	public PersistentInstanceDocumentValueEntryLocalCurrency(LogConstructorElement element) {
		super(element);
	}
	
	public PersistentInstanceDocumentValueEntryLocalCurrency(InstanceConstructorElement element) {
		super(element);
	}
	
	@Override
	public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList list) {
		// The currency list is not used. The value is read by the shared decimal superclass and
		// only wrapped in a LocalCurrencyValueEntry.
		return new LocalCurrencyValueEntry(getValue());	}
	
	/** Field id "value" */
	private static int fieldIdValue = 0;
	
	
}
