/*
 * Stores one multi-dimensional detail outline entry persistently as an optional value entry plus a
 * list of dimension element UUIDs, one per position of the dimension key. An instance comes either
 * from an editor entry or from an XML element written by toXMLElement. Both constructors first
 * install an empty list because later steps append to the list read back from the field. Reads and
 * writes pass through readField and writeField with Transaction.current(), so they act on the
 * transaction's view of the fields rather than the Java fields directly. A missing dimension
 * element is stored as UUID.NIL, which toUuidArray turns back into null.
 */
package com.calnolio.lib.grouprep1_imdb.valueentries;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

@Persistent
public class PersistentEntryMultiDimensional extends DefaultPersistentObject implements DefaultObjectGraphMember {


	private AbstractPersistentInstanceDocumentValueEntry persistantValueEntry;
	private PersistentList<UUID> uuidList;

	/**
	 * The value entry is stored only when it is present and not empty; otherwise
	 * getPersistantValueEntry returns null. A dimension position whose element ID is null is
	 * stored as UUID.NIL, so the list keeps the dimension key's length: elements a, null, b are
	 * stored as a, NIL, b.
	 */
	PersistentEntryMultiDimensional(InstanceDocumentEditorMultiDimEntry editorEntry) {
		super();
		Transaction txn = Transaction.current();
		writeField(new PersistentArrayList(), UUID_LIST_INDEX, txn);
		InstanceDocumentValueEntry valueEntry = editorEntry.getValueEntry();
		if (valueEntry != null && !valueEntry.isEmpty()) {
			writeField(PersistentInstanceDocumentValueEntryFactory.createPersistentObject(valueEntry), VALUE_ENTRY_INDEX, txn);
		}
		for (int index = 0; index < editorEntry.getDimensionKey().size(); index++) {
			UUID uuidToStore = editorEntry.getDimensionElementElementID(index);
			((PersistentList)readField(UUID_LIST_INDEX,txn)).add(uuidToStore == null ? UUID.NIL : uuidToStore);
		}
	}

	/**
	 * fillFromXML appends to the list read from the field, so the empty list has to be written
	 * before it runs.
	 */
	PersistentEntryMultiDimensional(LNElement xmlElement) {
		super();
		Transaction txn = Transaction.current();
		writeField(new PersistentArrayList(), UUID_LIST_INDEX, txn);
		this.fillFromXML(xmlElement);
	}

	@Nullable
	public AbstractPersistentInstanceDocumentValueEntry getPersistantValueEntry() {
		Transaction txn = Transaction.current();
		return (AbstractPersistentInstanceDocumentValueEntry) readField(VALUE_ENTRY_INDEX, txn);
	}

	public void setPersistantValueEntry(AbstractPersistentInstanceDocumentValueEntry persistantValueEntry) {
		Transaction txn = Transaction.current();
		writeField(persistantValueEntry, VALUE_ENTRY_INDEX, txn);
	}

	public List<UUID> getPersistentUUIDList() {
		Transaction txn = Transaction.current();
		return (PersistentList<UUID>) readField(UUID_LIST_INDEX, txn);
	}

    /**
     * @return The array of UUIDs without {@link UUID#NIL} values but <code>null</code> at the corresponding position
     * If the stored element was {@link UUID#NIL}, the element of the same index in the returned array is <code>null</code>
     */
	UUID[] toUuidArray() {
		Transaction txn = Transaction.current();
		// The list is fetched through the transaction once for the array length and again for each
		// element.
		UUID[] result = new UUID[((PersistentList) readField(UUID_LIST_INDEX, txn)).size()];
		for(int i=0; i< result.length; i++) {
			UUID next = ((PersistentList<UUID>) readField(UUID_LIST_INDEX, txn)).get(i);
			result[i] = (next.isNIL() ? null : next);
		}
		return result;
	}

	/**
	 * Writes a valueEntry child only when a value entry is set, then one uuidStringEntry per
	 * stored UUID in list order, NIL entries included. This lets fillFromXML restore the same
	 * length and order.
	 */
	LNElement toXMLElement(String elementKey) {
		Transaction txn = Transaction.current();
		LNElement element = new LNElement(elementKey);
		if ((AbstractPersistentInstanceDocumentValueEntry) readField(VALUE_ENTRY_INDEX, txn) != null) {
			LNElement valueEntryElement = new LNElement("valueEntry");
			((AbstractPersistentInstanceDocumentValueEntry) readField(VALUE_ENTRY_INDEX, txn)).fillXMLElement(valueEntryElement);
			element.addChild(valueEntryElement);
		}
		for (UUID uuid : (PersistentList<UUID>) readField(UUID_LIST_INDEX, txn)) {
			LNElement uuidElement = new LNElement("uuidStringEntry");
			uuidElement.setAttribute("uuidString", XMLUtil.toString(uuid));
			element.addChild(uuidElement);
		}
		return element;
	}

	private void fillFromXML(LNElement element) {
		Transaction txn = Transaction.current();
		// Without a valueEntry child the value entry field stays unset. Each uuidStringEntry is
		// read with getUUIDOrNIL and appended to the list the constructor installed.
		if (element.getChild("valueEntry") != null) {
			writeField(PersistentInstanceDocumentValueEntryFactory.createFromXMLElement(element.getChild("valueEntry")), VALUE_ENTRY_INDEX, txn);
		}
		for (LNElement uuidStringElem : (List<LNElement>) (List) element.getChildren("uuidStringEntry")) {
			((PersistentList) readField(UUID_LIST_INDEX, txn)).add(XMLUtil.getUUIDOrNIL(uuidStringElem, "uuidString"));
		}
	}

	/**
	 * Field positions passed to readField and writeField; they must match the case numbers in the
	 * _ln_ switches below.
	 */
	private static int VALUE_ENTRY_INDEX = 0;
	private static int UUID_LIST_INDEX = 1;
	private static int FIELD_COUNT = 2;

	//IMDB Code

	public Object _ln_getFieldValue(int index) {
		switch(index) {
			case 0:
				return this.persistantValueEntry;
			case 1:
				return this.uuidList;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	public void _ln_setFieldValue(int index, Object value) {
		switch(index) {
			case 0:
				this.persistantValueEntry = (AbstractPersistentInstanceDocumentValueEntry) value;
				return;
			case 1:
				this.uuidList = (PersistentList<UUID>) value;
				return;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	@Override
	public int _ln_getFieldCount() {
		return 2;
	}

	public String _ln_getFieldName(int index) {
		switch(index) {
			case 0:
				return "persistantValueEntry";
			case 1:
				return "uuidList";
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	public boolean _ln_isSwappedField(int index) {
		switch(index) {
			case 0:
				return false;
			case 1:
				return false;
			default:
				throw new IllegalStateException("wrong index: " + index);
		}
	}

	private Object readField(final int index, final Transaction transaction) {
		return this._ln_getChangeManager(transaction).getFieldValue(this, index + 0, transaction);
	}

	private void writeField(final Object value, final int index, final Transaction transaction) {
		this._ln_getChangeManager(transaction).setFieldValue(this, index + 0, value, transaction);
	}

	private Object readSwapField(final int index, final Transaction transaction) {
		return transaction.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwapField(final Object value, final int index, final Transaction transaction) {
		transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	public PersistentEntryMultiDimensional(final LogConstructorElement _LC) {
		super(_LC);
	}

	public PersistentEntryMultiDimensional(final InstanceConstructorElement _IC) {
		super(_IC);
	}
}
