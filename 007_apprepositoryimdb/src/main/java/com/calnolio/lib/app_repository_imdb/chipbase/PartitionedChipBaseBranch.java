package com.calnolio.lib.app_repository_imdb.chipbase;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.AbstractPartitionedChangeHandler;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.PartitionedChangeHandler;
import com.calnolio.lib.app_repository_imdb.revision.CheckoutHandler;
import com.calnolio.lib.app_repository_imdb.revision.PartitionedRevision;
import com.calnolio.lib.app_repository_imdb.revision.Revision;
import com.calnolio.lib.app_repository_imdb.revision.change.Change;
import com.calnolio.lib.app_repository_imdb.revision.change.ChildrenChange;
import com.calnolio.lib.app_repository_imdb.revision.change.CreateChange;
import com.calnolio.lib.app_repository_imdb.revision.change.RemoveChange;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.StreamSupport;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_encode.DecodingException;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.persistent.maps.PersistentLinkedHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PartitionedChipBaseBranch<T, K extends PartitionedChipBase.PartitionedCheckoutKey, P extends ChipRoot<?>>
        extends AbstractChipBaseBranch<T, K, PartitionedChangeHandler<P>>
        implements DefaultObjectGraphMember {

    private PersistentMap<UUID, PersistentList<Revision>> revisionPartitions;
    private PersistentMap<UUID, P> partitions;
    private PersistentList<UUID> headPartitions;

    protected PartitionedChipBaseBranch(boolean isExecutionBranch){
        super(isExecutionBranch);
        revisionPartitions = new PersistentLinkedHashMap<>();
        partitions = new PersistentLinkedHashMap<>();
        headPartitions = new PersistentArrayList<>();

        if (isExecutionBranch) {
            addRevisionToPartition(getBranchID(), getRevision(getHeadRevisionID().getRevisionNumber()));
        }
    }

    protected PartitionedChipBaseBranch(LNElement branchElement){
        this(branchElement, new HashMap<>());
    }

    private PartitionedChipBaseBranch(LNElement branchElement, Map<Int32, Revision> revisionCache) {
        super(branchElement, revisionCache);
        revisionPartitions = new PersistentLinkedHashMap<>();
        partitions = new PersistentLinkedHashMap<>();
        headPartitions = new PersistentArrayList<>();

        for (LNElement partitionElement : branchElement.getChildren("Partition")) {
            addPartition(createPartition(partitionElement));
        }

        for (LNElement partitionRefElement : branchElement.getChildren("HeadPartition")) {
            addHeadPartition(Chip.loadElementID(partitionRefElement));
        }

        try {
            for (LNElement partitionRevisionsElement : branchElement.getChildren("RevisionPartition")) {
                var revisionsForPartition = partitionRevisionsElement.getChildren("Revision");
                var partitionRevisions = new PersistentArrayList<Revision>();
                for (LNElement revisionElement : revisionsForPartition) {
                    Int32 revisionID = (Int32) Int32.TYPE.decode(XMLUtil.getString(revisionElement, "revisionID"));
                    assert revisionCache.containsKey(revisionID);
                    partitionRevisions.add(revisionCache.get(revisionID));
                }
                revisionPartitions.put(Chip.loadElementID(partitionRevisionsElement), partitionRevisions);
            }
        } catch (DecodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Nullable
    public final P getPartition(UUID partitionID) {
        return partitions.get(partitionID);
    }

    public final List<UUID> getHeadPartitions() {
        return new ArrayList<>(headPartitions);
    }

    public void removeHeadPartition(UUID partitionID, PartitionedChangeHandler<P> changeHandler ) {
        assert headPartitions.contains(partitionID) :
                "No partition with element ID " + partitionID.stringValue() + " present.";
        headPartitions.remove(partitionID);
    }

    public List<UUID> createPartitionList(Int32 revisionNumber) {
        checkRevisionNumber(revisionNumber);
        PersistentList<Revision> list = revisionPartitions.get(getBranchID());
        ArrayList<Revision> branchRevisions =
                list == null ? new ArrayList<>() : new ArrayList<>(list);

        ChildrenChange changes = findChildrenChange(branchRevisions, revisionNumber);
        if (changes != null) {
            return JdkCollectionBridge.asJdkList(changes.getOldChildrenList());
        }

        return getHeadPartitions();
    }

    @Override
    public @NotNull List<UUID> getChildrenIDs() {
        return getHeadPartitions();
    }

    @Override
    protected LNElement createXMLElement(String elementTag) {
        LNElement element = super.createXMLElement(elementTag);

        for (ChipRoot<?> partition : partitions.values()) {
            element.addChild(partition.createXMLElement("Partition"));
        }

        for (UUID partitionID : headPartitions) {
            LNElement headPartitionElement = new LNElement("HeadPartition");
            headPartitionElement.setAttribute("elementID", partitionID.encode());
            element.addChild(headPartitionElement);
        }

        for (Map.Entry<UUID, PersistentList<Revision>> entry : revisionPartitions.entrySet()) {
            LNElement revisionPartitionElement = new LNElement("RevisionPartition");
            revisionPartitionElement.setAttribute("elementID", entry.getKey().encode());

            for (Revision rev : entry.getValue()) {
                LNElement revElement = new LNElement("Revision");
                revElement.setAttribute("revisionID", rev.getRevisionID().getRevisionNumber().encode());
                revisionPartitionElement.addChild(revElement);
            }
            element.addChild(revisionPartitionElement);
        }

        return element;
    }

    protected void addRevisionToPartition(UUID partitionID, Revision rev) {
        PersistentList<Revision> revs = revisionPartitions.get(partitionID);
        if (revs == null) {
            revs = new PersistentArrayList<>();
            revisionPartitions.put(partitionID, revs);
        }
        revs.add(rev);
    }

    @Deprecated
    protected final void clearPartitionRevisions(UUID partitionID) {
        PersistentList<Revision> revs = revisionPartitions.get(partitionID);
        if (revs != null) {
            revs.clear();
        }
    }

    @Override
    @SuppressWarnings("serial")
    protected final void revertToMatchKey(CheckoutHandler<T> checkoutHandler, K key) {

        UUID partitionID = key.getPartitionID();
        Int32 revisionNumber = key.getRevisionID().getRevisionNumber();

        SortedSet<Revision> revisionsToRevert = new TreeSet<>(
                (r1, r2) -> r2.getRevisionID().getRevisionNumber()
                        .compareTo(r1.getRevisionID().getRevisionNumber())
        );

        List<Revision> branchRevs = revisionPartitions.get(getBranchID());
        if (branchRevs == null) {
            branchRevs = new ArrayList<>();
        }
        for (int i = branchRevs.size() - 1; i >= 0; i--) {
            Revision rev = branchRevs.get(i);
            if (rev.getRevisionID().getRevisionNumber().compareTo(revisionNumber) > 0) {
                revisionsToRevert.add(rev);
            } else {
                break;
            }
        }
        List<Revision> partitionRevs = revisionPartitions.get(partitionID);
        for (int i = partitionRevs.size() - 1; i >= 0; i--) {
            Revision rev = partitionRevs.get(i);
            if (rev.getRevisionID().getRevisionNumber().compareTo(revisionNumber) > 0) {
                revisionsToRevert.add(rev);
            } else {
                break;
            }
        }

        for (Revision rev : revisionsToRevert) {
            // Ensure correct change reverting order within each revision:
            // remove changes have to be handled last (more precisely, the corresponding re-creation of nodes
            // has to occur as the first revert operation)
            // similarly, create changes have to be handled first (execution of their conceptual deletion
            // as the the latest revert operation)
            Deque<Change> changes = new ArrayDeque<>();

            for (Change change : getChangesForPartition(partitionID, rev)) {
                if (change instanceof RemoveChange) {
                    change.revertChange(checkoutHandler);
                } else if (change instanceof CreateChange) {
                    changes.addLast(change);
                } else {
                    changes.addFirst(change);
                }
            }

            changes.forEach(c -> c.revertChange(checkoutHandler));
        }
    }

    protected final void addPartition(P partition) {
        assert !partitions.containsKey(partition.getChipID()) :
                "Partition with element ID " + partition.getChipID().stringValue() + " already present.";
        partitions.put(partition.getChipID(), partition);
    }

    protected final void addHeadPartition(UUID headPartitionID) {
        assert !headPartitions.contains(headPartitionID) :
                "Partition with element ID " + headPartitionID.stringValue() + " already present.";
        headPartitions.add(headPartitionID);
    }

    protected abstract P createPartition(LNElement partitionElement);

    @Override
    protected void extendedCommit(ChipBaseChangeHandler changeHandler, Revision revision) {
        super.extendedCommit(changeHandler, revision);

        assert changeHandler instanceof AbstractPartitionedChangeHandler<?>;
        PartitionedChangeHandler<?> partitionChangeHandler = (PartitionedChangeHandler<?>) changeHandler;

        for (UUID changedPartitionID : partitionChangeHandler.getChangedPartitions()) {
            addRevisionToPartition(changedPartitionID, revision);
        }
    }

    @Override
    protected CheckoutHandler<T> createHeadCheckoutHandler(K key) {
        CheckoutHandler<T> checkoutHandler = createNewCheckoutHandler();
        P headChip = getPartition(key.getPartitionID());
        if (headChip != null) {
            initCheckoutHandler(checkoutHandler, headChip, headChip);
        }
        return checkoutHandler;
    }

    protected abstract CheckoutHandler<T> createNewCheckoutHandler();

    @Override
    protected Revision createRevision(LNElement revisionElement) {
        if (XMLUtil.containsAttribute(revisionElement, "partitionedChanges")) {
            return new PartitionedRevision(getBranchID(), revisionElement);
        }
        return super.createRevision(revisionElement);
    }

    private static Iterable<Change> getChangesForPartition(UUID partitionID, Revision rev) {
        return rev instanceof PartitionedRevision ?
                ((PartitionedRevision) rev).getChanges(partitionID) : rev.getChanges();
    }

    /**
     * Recursively initializes a {@link CheckoutHandler} for checking out one partition list.
     * For all elements in the partition initial state is set and dependencies defined.
     *
     * @param <T> object type of the elements that will be part of the {@link CheckoutHandler}
     * @param checkoutHandler {@link CheckoutHandler} that has to be initialized
     * @param element root element of the partition
     * @param partition root / partition element itself
     */
    private static <T, P extends ChipRoot<?>>
    void initCheckoutHandler(CheckoutHandler<T> checkoutHandler, Chip element, P partition) {
        checkoutHandler.addChip(element.getChipID(), element.getLastModifyingRevisionID());

        checkoutHandler.setChildrenMapping(element.getChipID(), element.getChildrenIDs());
        checkoutHandler.initProperties(element.getChipID(), element.getProperties());
        checkoutHandler.initDependencies(element.getChipID(),
                ISet.ofAll(JdkCollectionBridge.asYdkObjectIterable(element.getDependencyIDs())));

        // recursively execute for all the nodes in this partition
        // this is where the dependencies above (when executed for the other elements) come to action
        for (UUID childID : element.getChildrenIDs()) {
            initCheckoutHandler(
                    // set the handler so that this method can fill it via recursion
                    checkoutHandler,

                    // retrieve child to be added via its ID
                    partition.findChip(childID),

                    // hand through the partition element for next recursion
                    partition);
        }
    }

    @Nullable
    private ChildrenChange findChildrenChange(List<Revision> revisions, Int32 revisionNumber) {
        for (Revision revision : revisions) {
            if (revision.getRevisionID().getRevisionNumber().compareTo(revisionNumber) > 0) {
                Optional<Change> childrenChange = StreamSupport.stream(revision.getChanges().spliterator(), false)
                        .filter(change -> {
                            if (!(change instanceof ChildrenChange)) {
                                return false;
                            }
                            if (!change.getChangedElementID().equals(getBranchID())) {
                                return false;
                            }
                            return true;
                        }).findFirst();
                if (childrenChange.isPresent()) {
                    return (ChildrenChange) childrenChange.get();
                }
            }
        }
        return null;
    }

  // ------------------------- CODE FOR IMDB -------------------------


  /* DO NOT EDIT MANUALLY */ static private int revisionPartitions__ID = 0;
  /* DO NOT EDIT MANUALLY */ static private int partitions__ID = 1;
  /* DO NOT EDIT MANUALLY */ static private int headPartitions__ID = 2;
  /* DO NOT EDIT MANUALLY */ static private int ownFieldCount = 3;



  /* DO NOT EDIT MANUALLY */ @Override public Object _ln_getFieldValue(int __index) {
                                if (__index < 2) return super._ln_getFieldValue(__index);
                                switch (__index - 2) {
                                  case 0: return revisionPartitions;
case 1: return partitions;
case 2: return headPartitions;
                                }
                                throw new IllegalStateException("wrong index: " + __index);
                              }

  /* DO NOT EDIT MANUALLY */ @Override public void _ln_setFieldValue(int __index, Object __value) {
                                if (__index < 2) { super._ln_setFieldValue(__index, __value); return; }
                                switch (__index - 2) {
                                  case 0: revisionPartitions = (PersistentMap<UUID, PersistentList<Revision>>) __value; return;
case 1: partitions = (PersistentMap<UUID, P>) __value; return;
case 2: headPartitions = (PersistentList<UUID>) __value; return;
                                }
                                throw new IllegalStateException("wrong index: " + __index);
                              }

  /* DO NOT EDIT MANUALLY */ @Override public int _ln_getFieldCount() {
                                return 5;
                              }

  /* DO NOT EDIT MANUALLY */ @Override public String _ln_getFieldName(int __index) {
                                if (__index < 2) return super._ln_getFieldName(__index);
                                switch (__index - 2) {
                                  case 0: return "revisionPartitions";
case 1: return "partitions";
case 2: return "headPartitions";
                                }
                                throw new IllegalStateException("wrong index: " + __index);
                              }

    @Override
    public boolean _ln_isSwappedField(int __index) {
        if (__index < 2) return super._ln_isSwappedField(__index);
        switch (__index - 2) {
            case 0:
                return false;

            case 1:
                return false;

            case 2:
                return false;
        }
        throw new IllegalStateException("wrong index: " + __index);
    }

  private Object readFieldValue(int __index, Transaction transaction) {
    return _ln_getChangeManager(transaction).getFieldValue(this, __index + 2, transaction);
  }

  private void writeFieldValue(Object __value, int __index, Transaction transaction) {
    _ln_getChangeManager(transaction).setFieldValue(this, __index + 2, __value, transaction);
  }

  private Object readSwappedField(int index, Transaction tx) {
    return tx.readSwapData(this, index + super._ln_getFieldCount());
  }

  private void writeSwappedField(Object value, int index, Transaction tx) {
    tx.writeSwapData(this, index + super._ln_getFieldCount(), (Data) value);
  }

  public PartitionedChipBaseBranch(LogConstructorElement __lce) {
    super(__lce);
  }

  public PartitionedChipBaseBranch(InstanceConstructorElement __ice) {
    super(__ice);
  }

}
