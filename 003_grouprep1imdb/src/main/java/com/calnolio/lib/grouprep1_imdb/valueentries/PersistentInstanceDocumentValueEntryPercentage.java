/*
 * Persists a percentage by handing its value to AbstractPersistentDecimalValueEntry, and rebuilds
 * a PercentageValueEntry from getValue in createContainer.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.PercentageValueEntry;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCurrencyList;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

/**
 * Persistent class for a percentage value entry.
 */
public class PersistentInstanceDocumentValueEntryPercentage extends AbstractPersistentDecimalValueEntry
		implements DefaultObjectGraphMember
{
	public PersistentInstanceDocumentValueEntryPercentage(LNElement element) {
		super(element);
	}

	/**
	 * Only toStore.getValue() is kept; nothing else of the editor entry is stored.
	 */
	public PersistentInstanceDocumentValueEntryPercentage(PercentageValueEntry toStore) {
		super(toStore.getValue());
	}

	/**
	 * Persistence-layer constructors pass their element on to the superclass unchanged.
	 */
	public PersistentInstanceDocumentValueEntryPercentage(LogConstructorElement element) {
		super(element);
	}

	public PersistentInstanceDocumentValueEntryPercentage(InstanceConstructorElement element) {
		super(element);
	}

	@Override
	public InstanceDocumentValueEntry createContainer(InstanceDocumentCurrencyList list) {
		// The currency list is not used.
		return new PercentageValueEntry(getValue());
	}
}
