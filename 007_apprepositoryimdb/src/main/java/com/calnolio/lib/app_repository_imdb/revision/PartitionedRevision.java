/*
 * Stores a revision's changes grouped by partition UUID, keeping the map in transaction swap
 * storage rather than on the object. The constructors build or decode that map and write it to
 * absolute field index 4 (swap slot 1 plus Revision's three fields) in Transaction.current().
 * Every reader fetches the map back from that same slot in the current transaction. getChanges
 * chains the sets of all partitions, while getChanges(UUID) chains only the branch, NIL and
 * requested partition sets. The _ln_ methods add two entries to Revision's indexed field layout so
 * the object graph can read, write and name them.
 */
package com.calnolio.lib.app_repository_imdb.revision;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.lib.app_repository_imdb.revision.change.Change;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.Disc;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.collection.ReadableDataSet;
import ln.base_data.other.UUID;
import ln.base_encode.Encodings;
import ln.base_util.IteratorUtil;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

/**
 * Revision with its changes grouped by partition UUID. Field indices 0 to 2 belong to Revision, 3
 * is branchID and 4 is the swapped partitionedChanges map, giving a count of 5.
 */
public class PartitionedRevision extends Revision implements DefaultObjectGraphMember {

    /**
     * This is a separate field from Revision's private branchID. It is field index 3, is not
     * swapped, and is the first key that getChanges(UUID) looks up.
     */
    private UUID branchID;

    /**
     * The constructors and getters read and write the map through swap slot 1 of the transaction,
     * not through this field.
     */
    @Disc
    private ReadableDataMap<UUID, ReadableDataSet<Change>> partitionedChanges;

    /**
     * Copies each Set<Change> into an ISet-backed ReadableDataSet and keeps the keys as given,
     * then stores the resulting map in the current transaction's swap data.
     */
    public PartitionedRevision(RevisionContainer revisionContainer, UUID revisionBranchID, Map<UUID, Set<Change>> partitionedChanges) {
        super(revisionContainer);
        Transaction transaction = Transaction.current();
        this.branchID = revisionBranchID;
        writeSwappedField(PropertyMapDataUtil.toReadableDataMap(partitionedChanges, Function.identity(), v -> {
            return ReadableDataSet.valueOf(ISet.ofAll(JdkCollectionBridge.asYdkObjectIterable(v)));
        }), 1, transaction);
    }

    /**
     * Reads XML produced by createXMLElement. The element does not carry the branch ID, so the
     * caller supplies it, and the "partitionedChanges" value is decoded and written to swap slot
     * 1.
     */
    public PartitionedRevision(UUID revisionBranchID, LNElement xmlElement) {
        super(revisionBranchID, xmlElement);
        Transaction transaction = Transaction.current();
        this.branchID = revisionBranchID;
        writeSwappedField((ReadableDataMap) Encodings.decodeFromXML(xmlElement.getValue("partitionedChanges")), 1, transaction);
    }

    @Override
    public LNElement createXMLElement(String name) {
        Transaction transaction = Transaction.current();
        LNElement result = super.createXMLElement(name);
        // The map is stored as an attribute next to the superclass's revisionNumber attribute and
        // CommitComment child, and the XML constructor reads it back under the same name.
        result.setAttribute("partitionedChanges", Encodings.encodeToXML((ReadableDataMap) readSwappedField(1, transaction)));
        return result;
    }

    @Override
    public Iterable<Change> getChanges() {
        // The map is read inside the lambda, so each iteration uses the transaction that is
        // current when iterator() is called, not the one current when getChanges was called.
        return () -> {
            Transaction transaction = Transaction.current();
            return new IteratorUtil.MultipleIterator(((ReadableDataMap) readSwappedField(1, transaction)).values());
        };
    }

    public Iterable<Change> getChanges(UUID partition) {
        Transaction transaction = Transaction.current();

        // changes of the branch, of the NIL partition and of the requested partition
        List<ReadableDataSet<Change>> setList = new ArrayList<>();
        // The sets are read here, in the current transaction. Every iterator() call on the
        // result creates fresh iterators over these same sets.
        if (((ReadableDataMap) readSwappedField(1, transaction)).containsKey(this.branchID)) {
            setList.add((ReadableDataSet<Change>) ((ReadableDataMap) readSwappedField(1, transaction)).get(this.branchID));
        }
        if (((ReadableDataMap) readSwappedField(1, transaction)).containsKey(UUID.NIL)) {
            setList.add((ReadableDataSet<Change>) ((ReadableDataMap) readSwappedField(1, transaction)).get(UUID.NIL));
        }
        // If the partition equals branchID or UUID.NIL, the same set is added a second time and
        // its changes are iterated twice.
        if (((ReadableDataMap) readSwappedField(1, transaction)).containsKey(partition)) {
            setList.add((ReadableDataSet<Change>) ((ReadableDataMap) readSwappedField(1, transaction)).get(partition));
        }
        // If none of the three keys is present, the method throws instead of returning an empty
        // iterable. For example, a revision holding only partition A, where A is neither branchID
        // nor NIL, throws when queried for partition B.
        if (setList.size() != 0) {
            return () -> {
                List<Iterator<Change>> iteratorList = new ArrayList<>();
                for (ReadableDataSet<Change> set : setList) {
                    iteratorList.add(set.iterator());
                }
                return new IteratorUtil.MultipleIterator(iteratorList);
            };
        }
        throw new IllegalStateException("No changes for partition " + partition + " in Revision " + this.getRevisionID());
    }

    /**
     * returns internal change map
     * @return changes
     */
    ReadableDataMap<UUID, ReadableDataSet<Change>> getPartitionedChanges() {
        // Reads swap slot 1 of the current transaction, the same source that both getChanges
        // methods iterate.
        Transaction transaction = Transaction.current();
        return (ReadableDataMap) readSwappedField(1, transaction);
    }

    @Override
    public Object _ln_getFieldValue(int i) {
        // Indices below 3 are Revision's fields. Index 4 is read from swap storage by absolute
        // index, matching readSwappedField(1) = 1 + 3.
        if (i < 3) {
            return super._ln_getFieldValue(i);
        }
        // Subtracting 3 maps index 3 to branchID and index 4 to the swapped map, and any index of
        // 5 or above throws.
        switch (i - 3) {
            case 0:
                return branchID;
            case 1:
                return Transaction.current().readSwapData(this, i);
            default:
                throw new IllegalStateException("wrong index: " + i);
        }
    }

    @Override
    public void _ln_setFieldValue(int i, Object value) {
        if (i < 3) {
            super._ln_setFieldValue(i, value);
            return;
        }
        switch (i - 3) {
            case 0:
                branchID = (UUID) value;
                return;
            case 1:
                // Index 4 is written to swap data, so the value must be a ReadableDataMap or the
                // cast fails.
                Transaction.current().writeSwapData(this, i, (ReadableDataMap) value);
                return;
            default:
                throw new IllegalStateException("wrong index: " + i);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        // Counts Revision's three fields plus branchID and partitionedChanges, and must match the
        // indices handled by the switch methods.
        return 5;
    }

    @Override
    public String _ln_getFieldName(int i) {
        if (i < 3) {
            return super._ln_getFieldName(i);
        }
        switch (i - 3) {
            case 0:
                return "branchID";
            case 1:
                return "partitionedChanges";
            default:
                throw new IllegalStateException("wrong index: " + i);
        }
    }

    /**
     * Only partitionedChanges is swapped; branchID stays on the object.
     */
    @Override
    public boolean _ln_isSwappedField(int i) {
        if (i < 3) {
            return super._ln_isSwappedField(i);
        }
        switch (i - 3) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                throw new IllegalStateException("wrong index: " + i);
        }
    }

    private Object readField(int i, Transaction transaction) {
        return _ln_getChangeManager(transaction).getFieldValue(this, i + 3, transaction);
    }

    private void writeField(Object value, int i, Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, i + 3, value, transaction);
    }

    // swapped fields are stored after the fields of the superclass
    private Object readSwappedField(int i, Transaction transaction) {
        // Revision reports 3 fields, so slot 1 resolves to absolute index 4, the same index that
        // _ln_getFieldValue passes for the swapped field.
        return transaction.readSwapData(this, i + super._ln_getFieldCount());
    }

    private void writeSwappedField(Object value, int i, Transaction transaction) {
        transaction.writeSwapData(this, i + super._ln_getFieldCount(), (Data) value);
    }

    /**
     * Only forwards the element to Revision, and no field of this class is assigned here.
     */
    public PartitionedRevision(LogConstructorElement element) {
        super(element);
    }

    public PartitionedRevision(InstanceConstructorElement element) {
        super(element);
    }

}
