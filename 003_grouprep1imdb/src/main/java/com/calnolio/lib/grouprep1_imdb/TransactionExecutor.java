/*
 * Base class for changes to one instance document collection that are deferred until the end of
 * the current database access. runInTransaction takes the collection's write lock once per
 * transaction and execution kind, calls the subclass hook, and registers a post-access runner that
 * calls executeChanges and then releases that lock. updateConfigurationHolders rewrites the
 * document and folder lists of configuration holders after elements move. It does this either
 * immediately or in a separate post-access runner for each holder.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.InstanceDocumentConfigurationHolder;
import com.calnolio.common.dom.taxonomy.elements.RuleFolderElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.sarah.database.model.util.HierarchyElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import ln.base_data.identifier.OID;
import ln.imdb.DatabaseAccess;
import ln.imdb.WriteAccess;
import ln.imdb.locking.LockOwner;
import ln.imdb.txn.Transaction;

public abstract class TransactionExecutor {

    /**
     * The execution kind is appended to this key, so document and folder executors keep separate
     * lock entries for the same collection.
     */
    private static final String writeLockContextKey = "writeLockInstanceDocumentCollection";
    protected final InstanceDocumentCollection instanceDocumentCollection;
    private final ExecutionKind executionKind;

    public TransactionExecutor(InstanceDocumentCollection instanceDocumentCollection, ExecutionKind executionKind) {
        this.instanceDocumentCollection = instanceDocumentCollection;
        this.executionKind = executionKind;
    }

    /**
     * Must run inside a write access and transaction, since it uses Transaction.current(),
     * WriteAccess.current() and DatabaseAccess.current().
     */
    void runInTransaction() {
        acquireDocumentCollectionLock();
        initBeforeDatabaseRunner();
        // The key looks like "INSTANCE_DOCUMENTChangesForCollection" plus the collection OID. If a
        // runner with that key already exists, this lambda is dropped. A second call in the same
        // access then only repeats the lock step, which is absorbed by computeContextIfAbsent, and
        // initBeforeDatabaseRunner.
        DatabaseAccess.current().addIfAbsentPostDatabaseAccessRunner(executionKind + "ChangesForCollection" + instanceDocumentCollection.getObjectID(), () -> {
            try {
                executeChanges();
            } finally {
                // removeContext returns the stored lock owner and clears the entry, so a later
                // runInTransaction in the same transaction acquires the lock again. The finally
                // block releases the lock even when executeChanges throws.
                instanceDocumentCollection.releaseLock((LockOwner) (Transaction.current().removeContext(instanceDocumentCollection, writeLockContextKey + executionKind)));
            }
        });
    }

    /**
     * Hook that is empty by default. It runs on every runInTransaction call, whereas
     * executeChanges runs once per registered runner.
     */
    protected void initBeforeDatabaseRunner() {

    }

    abstract void executeChanges();

    /**
     * Skips holders that cover all instance documents. With moveUp, the moved OIDs are removed
     * from each holder right away, and with removeAsOr the taxonomy is updated once after the
     * loop. Otherwise, a deferred runner rebuilds each holder's lists from the current report unit
     * tree.
     */
    void updateConfigurationHolders(Taxonomy taxonomy, Collection<? extends AbstractTaxonomyElement> movedElements, boolean moveUp, boolean removeAsOr) {
        List<InstanceDocumentConfigurationHolder> instanceDocumentConfigurationHolders = instanceDocumentCollection.getInstanceDocumentConfigurationHolders(taxonomy);
        List<OID> movedElmntsOID = movedElements.stream().map(element -> OID.valueOf(element.getObjectID())).collect(Collectors.toList());
        boolean updateCollection = false;

        for (InstanceDocumentConfigurationHolder holder : instanceDocumentConfigurationHolders) {
            List<OID> holderOIDList;
            List<OID> allHolderOIDList;
            Set<OID> holderIDOIDSet;
            Set<OID> idOIDSet = new HashSet<>();
            List<OID> parentOIDList = new ArrayList<>();
            Set<OID> parentDocOIDSet = new HashSet<>();
            // An AtomicBoolean so that the deferred lambda can read the flag. It is set for a
            // RuleFolderElement parent and for a DimensionElementFolderElement parent, whenever
            // that parent is restricted to chosen documents.
            AtomicBoolean parentIsRuleFolder = new AtomicBoolean(false);
            if (!holder.isAllInstanceDocuments()) {
                allHolderOIDList = holder.getInstanceDocumentsAndFoldersList();
                // A working copy, so that edits leave allHolderOIDList untouched;
                // collectInstanceDocuments later reads it as the holder's old list.
                holderOIDList = new ArrayList<>(allHolderOIDList.size());
                holderOIDList.addAll(allHolderOIDList);
                holderIDOIDSet = holder.getInstanceDocuments();

                if (holder.getParent() instanceof RuleFolderElement) {
                    RuleFolderElement parent = (RuleFolderElement) holder.getParent();
                    parentIsRuleFolder.set(!parent.isAllInstanceDocuments());
                    parentOIDList = parent.getInstanceDocumentsAndFoldersList();
                    parentDocOIDSet = parent.getInstanceDocuments();
                } else if (holder.getParent() instanceof DimensionElementFolderElement) {
                    DimensionElementFolderElement parent = (DimensionElementFolderElement) holder.getParent();
                    parentIsRuleFolder.set(!parent.isAllInstanceDocuments());
                    parentOIDList = parent.getInstanceDocumentsAndFoldersList();
                    parentDocOIDSet = parent.getInstanceDocuments();
                }

                if (moveUp) {
                    holderOIDList.removeAll(movedElmntsOID);
                    // A separate set, so removals happen here and not on the set returned by the
                    // holder.
                    idOIDSet.addAll(holderIDOIDSet);
                    idOIDSet.removeAll(movedElmntsOID);
                    // Example: the holder has [A, B], the moved elements are [A, B], and the
                    // restricted parent has [P]. Both results are empty, so the holder takes the
                    // parent's lists. Had only A moved, the holder would keep [B] and {B}.
                    if (parentIsRuleFolder.get() && holderOIDList.isEmpty() && idOIDSet.isEmpty()) {
                        holder.updateInstanceDocumentsAndFoldersList(parentOIDList, parentDocOIDSet);
                    } else {
                        holder.updateInstanceDocumentsAndFoldersList(holderOIDList, idOIDSet);
                    }
                    if (removeAsOr) {
                        updateCollection = true;
                    }
                } else {
                    // The key contains the holder UUID and the collection OID, so at most one
                    // rebuild runner is registered per holder and collection in an access.
                    final String post = "update instance documents in configuration holder with UUID '" + holder.getUUID().stringValue() + "' after element was moved in collection with oid " + instanceDocumentCollection.getObjectID();
                    // Effectively final aliases, so the lambda can capture the parent lists.
                    List<OID> finalParentOIDList = parentOIDList;
                    Set<OID> finalParentDocOIDSet = parentDocOIDSet;
                    //update only once
                    if (DatabaseAccess.current().getPostDatabaseAccessRunner(post) == null) {
                        DatabaseAccess.current().addPostDatabaseAccessRunner(post, () -> {
                            // Restricted parent: the holder list is rebuilt from scratch. For each
                            // parent OID in order, the matching tree element is located, and the
                            // entries under it that were in the holder's old list are collected.
                            // The tree is walked again for every parent OID.
                            if (parentIsRuleFolder.get()) {
                                holderOIDList.clear();
                                finalParentOIDList.stream().forEach(parentOID -> {
                                    Iterator<HierarchyElement> finalIt = instanceDocumentCollection.getReportUnitRootFolder().getTreeIterator();
                                    while (finalIt.hasNext()) {
                                        HierarchyElement finalEl = finalIt.next();
                                        if (parentOID.equals(OID.valueOf(finalEl.getObjectID()))) {
                                            collectInstanceDocuments(allHolderOIDList, holderOIDList, idOIDSet, finalEl);
                                        }
                                    }
                                });
                            } else {
                                // Unrestricted parent: every listed folder adds all its documents
                                // to idOIDSet, and documents also listed on their own are removed
                                // from holderOIDList. Example: the list [F, D1, D2], where F
                                // contains D1, becomes [F, D2].
                                Iterator<HierarchyElement> finalIt = instanceDocumentCollection.getReportUnitRootFolder().getTreeIterator();
                                while (finalIt.hasNext()) {
                                    HierarchyElement finalEl = finalIt.next();
                                    OID elOID = OID.valueOf(finalEl.getObjectID());
                                    if (holderOIDList.contains(elOID)) {
                                        if (finalEl instanceof InstanceDocumentFolder) {
                                            Iterator<HierarchyElement> folderIt = finalEl.getTreeIterator();
                                            while (folderIt.hasNext()) {
                                                HierarchyElement elementInFolder = folderIt.next();
                                                if (elementInFolder instanceof AbstractInstanceDocument) {
                                                    idOIDSet.add(OID.valueOf(elementInFolder.getObjectID()));

                                                    if (holderOIDList.contains(OID.valueOf(elementInFolder.getObjectID()))) {
                                                        holderOIDList.remove(OID.valueOf(elementInFolder.getObjectID()));
                                                    }
                                                }
                                            }
                                        } else {
                                            idOIDSet.add(elOID);
                                        }
                                    }
                                }
                            }

                            // Same fallback as in the moveUp branch: a restricted parent's lists
                            // replace a holder that ended up empty.
                            if (parentIsRuleFolder.get()) {
                                if (holderOIDList.isEmpty() && idOIDSet.isEmpty()) {
                                    holder.updateInstanceDocumentsAndFoldersList(finalParentOIDList, finalParentDocOIDSet);
                                } else {
                                    holder.updateInstanceDocumentsAndFoldersList(holderOIDList, idOIDSet);
                                }
                            } else {
                                holder.updateInstanceDocumentsAndFoldersList(holderOIDList, idOIDSet);
                            }
                            // Unlike the moveUp branch, the taxonomy is updated inside each
                            // holder's runner, once per holder.
                            if (removeAsOr) {
                                instanceDocumentCollection.updateTaxonomy(taxonomy, false, false, false);
                            }
                        });
                    }
                }
            }
        }
        // Set only by the moveUp branch, so the taxonomy is updated at most once for all moved-up
        // holders.
        if (updateCollection) {
            instanceDocumentCollection.updateTaxonomy(taxonomy, false, false, false);
        }
    }

    /**
     * For a folder, each element in its tree that was in the old holder list is re-added. A
     * document goes straight into idOIDSet, while a listed subfolder adds every document beneath
     * its children. A non-folder is added to both outputs only if it was listed before.
     */
    private void collectInstanceDocuments(List<OID> allHolderOIDList, List<OID> holderOIDList, Set<OID> idOIDSet, HierarchyElement finalEl) {
        OID elOID = OID.valueOf(finalEl.getObjectID());
        if (finalEl instanceof InstanceDocumentFolder) {
            Iterator<HierarchyElement> folderIt = finalEl.getTreeIterator();
            while (folderIt.hasNext()) {
                HierarchyElement elementInFolder = folderIt.next();
                OID currentOID = OID.valueOf(elementInFolder.getObjectID());
                if (allHolderOIDList.contains(currentOID)) {
                    holderOIDList.add(currentOID);
                    if (elementInFolder instanceof AbstractInstanceDocument) {
                        idOIDSet.add(currentOID);
                    } else {
                        // The raw double cast treats getChildren's result as a list of
                        // HierarchyElement.
                        for (HierarchyElement child : (List<HierarchyElement>) (List) elementInFolder.getChildren()) {
                            Iterator<HierarchyElement> childIt = child.getTreeIterator();
                            while (childIt.hasNext()) {
                                HierarchyElement being = childIt.next();
                                OID beingOID = OID.valueOf(being.getObjectID());
                                if (being instanceof AbstractInstanceDocument) {
                                    idOIDSet.add(beingOID);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (allHolderOIDList.contains(elOID)) {
                idOIDSet.add(elOID);
                holderOIDList.add(elOID);
            }
        }
    }

    /**
     * Through computeContextIfAbsent, the lock is checked and acquired only on the first call per
     * transaction, collection and kind. Later calls reuse the stored owner until
     * runInTransaction's runner removes it.
     */
    private void acquireDocumentCollectionLock() {
        Transaction.current().computeContextIfAbsent(instanceDocumentCollection, writeLockContextKey + executionKind, () -> {
            LockOwner lockOwner = WriteAccess.current().getLockOwner();
            instanceDocumentCollection.checkAndAquireLock(lockOwner);
            return lockOwner;
        });
    }

    /**
     * The kind is part of both the lock context key and the post-access runner key.
     */
    enum ExecutionKind {
        INSTANCE_DOCUMENT, INSTANCE_DOCUMENT_FOLDER
    }
}
