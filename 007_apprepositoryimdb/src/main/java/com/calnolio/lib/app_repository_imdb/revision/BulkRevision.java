/*
 * Stores a revision's set of changes in the current transaction's swap data rather than on the
 * object, and exposes it through the persistence framework's indexed field accessors. Both
 * constructors that carry changes, whether from a JDK set or from an XML element, store them with
 * writeSwapField. getChanges and createXMLElement read them back with readSwapField, so all of
 * these need a current transaction. The changes occupy the one field after the superclass's
 * fields, which is absolute index 3 in the _ln_ methods; lower indices go to the superclass.
 */
package com.calnolio.lib.app_repository_imdb.revision;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.lib.app_repository_imdb.revision.change.Change;

import java.util.Set;

import ln.base_data.Data;
import ln.base_data.Disc;
import ln.base_data.collection.ReadableDataSet;
import ln.base_data.other.UUID;
import ln.base_encode.Encodings;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

public class BulkRevision extends Revision implements DefaultObjectGraphMember {

	/**
	 * Nothing here assigns this field on the object; its value is read and written as swap data,
	 * keyed by this object and the absolute field index.
	 */
	@Disc
	private ReadableDataSet<Change> changes;
	/**
	 * Position of changes among this class's own fields; readSwapField and writeSwapField add the
	 * superclass field count to it to form the swap key.
	 */
	private static int changesIndex = 0;
	private static int declaredFieldCount = 1;

	/**
	 * Converts the JDK set to the library's set type before wrapping it as data, so an empty set
	 * is stored as an empty data set.
	 */
	public BulkRevision(RevisionContainer revisionContainer, Set<Change> changes) {
		super(revisionContainer);
		Transaction transaction = Transaction.current();
		writeSwapField(ReadableDataSet.valueOf(ISet.ofAll(JdkCollectionBridge.asYdkObjectIterable(changes))), changesIndex, transaction);
	}

	public BulkRevision(UUID uuid, LNElement xmlElement) {
		super(uuid, xmlElement);
		Transaction transaction = Transaction.current();
		// Decodes the encoded "changes" entry and casts it; an entry that decodes to another type
		// fails with ClassCastException.
		writeSwapField((ReadableDataSet<Change>) Encodings.decodeFromXML(xmlElement.getValue("changes")), changesIndex, transaction);
	}

	/**
	 * Reads the swap slot on every call, so the result is whatever the current transaction holds
	 * at that moment.
	 */
	@Override
	public Iterable<Change> getChanges() {
		Transaction transaction = Transaction.current();
		return (ReadableDataSet<Change>) readSwapField(changesIndex, transaction);
	}

	@Override
	public LNElement createXMLElement(final String name) {
		Transaction transaction = Transaction.current();
		LNElement lnElement = super.createXMLElement(name);
		lnElement.setAttribute("changes", Encodings.encodeToXML((ReadableDataSet<Change>) readSwapField(changesIndex, transaction)));
		return lnElement;
	}

	// Field indices 0 to 2 belong to the superclass; the changes are kept as swap data of the transaction.
	@Override
	public Object _ln_getFieldValue(int index) {
		if (index < 3) {
			return super._ln_getFieldValue(index);
		}
		// Subtracting 3 turns the absolute index into this class's own index, so 3 is the only
		// valid index here; index 4, for example, reaches the throw.
		switch (index - 3) {
			case 0:
				return Transaction.current().readSwapData(this, index);
			default:
				break;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	@Override
	public void _ln_setFieldValue(int index, Object value) {
		if (index < 3) {
			super._ln_setFieldValue(index, value);
			return;
		}
		switch (index - 3) {
			case 0:
				Transaction.current().writeSwapData(this, index, (ReadableDataSet) value);
				return;
			default:
				break;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	/**
	 * Three inherited fields plus changes.
	 */
	@Override
	public int _ln_getFieldCount() {
		return 4;
	}

	@Override
	public String _ln_getFieldName(int index) {
		if (index < 3) {
			return super._ln_getFieldName(index);
		}
		switch (index - 3) {
			case 0:
				return "changes";
			default:
				break;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	/**
	 * True for changes, matching the constructors, which store it as swap data.
	 */
	@Override
	public boolean _ln_isSwappedField(int index) {
		if (index < 3) {
			return super._ln_isSwappedField(index);
		}
		switch (index - 3) {
			case 0:
				return true;
			default:
				break;
		}
		throw new IllegalStateException("wrong index: " + index);
	}

	/**
	 * These go through the change manager with absolute indices, own index plus 3, while the swap
	 * helpers below add super._ln_getFieldCount() instead.
	 */
	private Object getManagedFieldValue(int index, Transaction transaction) {
		return _ln_getChangeManager(transaction).getFieldValue(this, index + 3, transaction);
	}

	private void setManagedFieldValue(Object value, int index, Transaction transaction) {
		_ln_getChangeManager(transaction).setFieldValue(this, index + 3, value, transaction);
	}

	private Object readSwapField(int index, Transaction transaction) {
		return transaction.readSwapData(this, index + super._ln_getFieldCount());
	}

	private void writeSwapField(Object value, int index, Transaction transaction) {
		transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
	}

	/**
	 * The log and instance constructors only delegate to the superclass and write no swap data
	 * here.
	 */
	public BulkRevision(LogConstructorElement element) {
		super(element);
	}

	public BulkRevision(InstanceConstructorElement element) {
		super(element);
	}

}
