package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DecimalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

/**
 * Persistent class for a decimal value entry.
 * 
 */
public class PersistentInstanceDocumentValueEntryDecimal extends AbstractPersistentDecimalValueEntry
		implements DefaultObjectGraphMember
{
	/**
	 * Constructor/Creation
	 * @param element the xml element containing all data
	 */
	public PersistentInstanceDocumentValueEntryDecimal(LNElement element) {
		super(element);
	}
	
	/**
	 * Constructor/Creation
	 * @param toStore the value entry whose value is stored
	 */
	public PersistentInstanceDocumentValueEntryDecimal(DecimalValueEntry toStore) {
		super(toStore);
	}
	
	/**
	 * Only the superclass receives the element; no field is written here.
	 */
	public PersistentInstanceDocumentValueEntryDecimal(LogConstructorElement element) {
		super(element);
	}
	
	public PersistentInstanceDocumentValueEntryDecimal(InstanceConstructorElement element) {
		super(element);
	}
	
	/**
	 * The currency list is not used. The storage is the same as in the local currency entry, and
	 * only the container type returned here tells the two apart.
	 */
	@Override
	public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList list) {
		return new DecimalValueEntry(getValue());
	}
	
	/** Field id "value" */
	private static int fieldIdValue = 0;
	
	
}
