/*
 * Resolves the conflicts collected while a module of chips is updated from a remote revision,
 * letting remote state override local state while keeping local children that were never checked
 * out. addConflict stores conflicts by chip ID and queues the remote-only ones. resolveConflicts
 * first walks the queued remote-only chains, dropping some and adding
 * LocallyDeletedChildrenConflict entries to the same map. It then dispatches every remaining
 * conflict by type to a handler that updates, creates or removes chips through the shared change
 * handler. All conflicts must be added before resolveConflicts runs.
 */
package com.calnolio.lib.app_repository_imdb.ide;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.lib.app_repository_imdb.chipbase.Chip;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.PartitionedChangeHandler;
import com.calnolio.lib.app_repository_imdb.revision.UpdateStrategy;
import com.calnolio.lib.app_repository_imdb.revision.conflict.Conflict;
import com.calnolio.lib.app_repository_imdb.revision.conflict.LocallyDeletedChildrenConflict;
import com.calnolio.lib.app_repository_imdb.revision.conflict.OnlyRemoteConflict;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

public class SimpleOverridingUpdateStrategy<H extends PartitionedChangeHandler<Module>> implements UpdateStrategy {

    private final Module module;
    private final H changeHandler;
    /**
     * Holds one conflict per chip ID, so adding a second conflict for the same chip replaces the
     * first; propagateKeptChildren removes and adds entries here before the handlers run.
     */
    private final Map<UUID, Conflict> conflicts = new HashMap<>();
    /**
     * Chip IDs of remote-only conflicts, with remote adds or changes at the front so their chains
     * are walked first.
     */
    private final Deque<UUID> pendingParentIDs = new ArrayDeque<>();

    public SimpleOverridingUpdateStrategy(Module module, H changeHandler) {
        this.module = module;
        this.changeHandler = changeHandler;
    }

    @Override
    public void addConflict(@NotNull Conflict conflict) {
        conflicts.put(conflict.getChipID(), conflict);
        if(conflict.getType() == Conflict.ConflictType.ONLY_REMOTE) {
            // The front placement matters: if changed chip A is kept, a later chain B→A stops at A
            // as already kept and is kept too, rather than being judged by A's parent.
            if(((OnlyRemoteConflict)conflict).wasRemoteAddOrChange())
                pendingParentIDs.addFirst(conflict.getChipID());
            else
                pendingParentIDs.addLast(conflict.getChipID());
        }
    }

    @Override
    public void resolveConflicts() {
        // Must run before the loop, since it can remove remote-only conflicts and add
        // LocallyDeletedChildrenConflict entries that the loop then handles; the handlers never
        // change the map, and HashMap gives no fixed order between chips.
        propagateKeptChildren();

        for (Conflict conflict : conflicts.values()) {
            switch (conflict.getType()) {
                case REVISION:
                    handleRevisionConflict(conflict);
                    break;
                case ONLY_LOCAL:
                    handleLocalOnlyConflict(conflict);
                    break;
                case ONLY_REMOTE:
                    handleOnlyRemoteConflict(conflict);
                    break;
                case LOCAL_CHILD_REMOVED:
                    handleLocalChildRemoved(conflict);
                    break;
                default:
                    throw new IllegalStateException("Unknown conflict type " + conflict.getType());
            }
        }
    }

    protected Module getModule() {
        return module;
    }

    protected H getChangeHandler() {
        return changeHandler;
    }

    protected void handleRevisionConflict(Conflict conflict) {
        assert conflict.getType() == Conflict.ConflictType.REVISION;

        Map remoteProperties = conflict.getRemoteChipProperties();
        Chip localChip = conflict.getLocalChip();
        // In a read-only module the remote children list is applied unchanged.
        if (getModule().isReadOnly().isFalse()) {
            // LinkedHashSet keeps the remote order, drops duplicates and appends kept local
            // children; remote [a, b] plus never-checked-out local c gives [a, b, c].
            Set<UUID> newList = (Set<UUID>) PropertyData.fillCollection(remoteProperties, "childrenList", new LinkedHashSet<>());
            // keep local children that were never checked out
            for (UUID childID : localChip.getChildrenIDs()) {
                Chip child = findChip(childID);
                // A child ID with no chip in the module is not kept.
                if (!newList.contains(childID) && child != null
                        && child.getLastCheckedOutRevisionID() == -1) {
                    newList.add(childID);
                }
            }
            remoteProperties.put("childrenList", ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(newList))));
        }
        ((DefaultIDEChip) localChip).update(remoteProperties, getChangeHandler());
    }

    private void handleLocalOnlyConflict(Conflict conflict) {
        assert conflict.getType() == Conflict.ConflictType.ONLY_LOCAL;

        Module module = getModule();
        // A chip that was checked out before (revision not -1) is gone remotely, so it is removed,
        // with the handler notified before deregistering; a never-checked-out chip in a writable
        // module is kept.
        if (module.isReadOnly().isTrue() || conflict.getLocalChip().getLastCheckedOutRevisionID() != -1) {
            getChangeHandler().chipRemoved(conflict.getLocalChip(), conflict.getLocalChip().getProperties());
            module.deregisterChip(conflict.getLocalChip().getChipID());
        } else {
            getChangeHandler().chipHandled(conflict.getLocalChip());
        }
    }

    private void handleOnlyRemoteConflict(Conflict conflict) {
        assert conflict.getType() == Conflict.ConflictType.ONLY_REMOTE;

        // The new chip is not stored by this method; only its construction with the module and
        // change handler takes effect here.
        new DefaultIDEChip(conflict.getRemoteChipProperties(), module, getChangeHandler());
    }

    private void handleLocalChildRemoved(Conflict conflict) {
        assert conflict.getType() == Conflict.ConflictType.LOCAL_CHILD_REMOVED;

        Chip localChip = conflict.getLocalChip();
        List<UUID> fullList = new ArrayList<>(localChip.getChildrenIDs());
        // Kept children go after the current local children, with no duplicate check.
        fullList.addAll(((LocallyDeletedChildrenConflict) conflict).getKeptChildren());
        Map remoteProperties = localChip.getProperties();
        remoteProperties.put("childrenList", ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(fullList))));
        ((DefaultIDEChip) localChip).update(remoteProperties, getChangeHandler());
    }

    private Chip findChip(UUID uuid) {
        // Returns null when the ID is neither the module itself nor in its chip map.
        return module.getChipID().equals(uuid) ? module : (Chip) module.getChipMap().get(uuid);
    }

    // Walks each chain of remote-only chips up to its first other parent and decides
    // whether the chain is kept (possibly under a locally deleted parent) or dropped.
    private void propagateKeptChildren() {
        // An ID dropped by an earlier chain has no conflict left and sits in propagatedUUIDs, so
        // it yields an empty chain that is dropped without effect.
        if (!pendingParentIDs.isEmpty()) {
            Set<UUID> addedUUIDs = new HashSet<>();
            Set<UUID> propagatedUUIDs = new HashSet<>();

            for(UUID newParentID : pendingParentIDs) {
                List<UUID> notPropagatedIDs = new ArrayList<>();
                boolean replacementParent = false;
                boolean propagatedParent = false;

                UUID parentID = newParentID;
                Conflict parentConflict = conflicts.get(parentID);
                // After this loop parentID is the first ancestor without a remote-only conflict,
                // or a chip already kept by an earlier chain.
                while (parentConflict instanceof OnlyRemoteConflict) {
                    if (addedUUIDs.contains(parentID)) {
                        replacementParent = true;
                        break;
                    }
                    if(((OnlyRemoteConflict) parentConflict).wasRemoteAddOrChange())
                        replacementParent = true;
                    notPropagatedIDs.add(parentID);
                    parentID = ((OnlyRemoteConflict) parentConflict).getParentUUID();
                    parentConflict = conflicts.get(parentID);
                }

                // The ancestor's own chain was dropped earlier, so this chain is dropped as well.
                if(propagatedUUIDs.contains(parentID)) {
                    assert !replacementParent;
                    propagatedParent = true;
                }

                // A chain is kept if it contains a remote add or change or ends at a kept chip, or
                // if its ancestor is not locally removed; a chain of pure remote deletions under a
                // locally removed ancestor is dropped.
                if (!propagatedParent && (replacementParent || !isLocallyRemoved(parentID))) {
                    assert replacementParent || !isLocallyRemoved(parentID);
                    addedUUIDs.addAll(notPropagatedIDs);
                    if (isLocallyRemoved(parentID)) {
                        LocallyDeletedChildrenConflict localConflict = (LocallyDeletedChildrenConflict) conflicts.computeIfAbsent(parentID, this::createLocallyDeletedConflict);
                        // The last ID is the top of the chain, whose parent is the removed
                        // ancestor; chain [c, b] under removed p records b as a kept child of p.
                        localConflict.addKeptChild(notPropagatedIDs.get(notPropagatedIDs.size() - 1));
                    }
                } else {
                    // Removing these conflicts means the loop in resolveConflicts never creates
                    // those chips.
                    notPropagatedIDs.forEach(conflicts::remove);
                    propagatedUUIDs.addAll(notPropagatedIDs);
                }
            }
        }
    }

    private boolean isLocallyRemoved(UUID uuid) {
        // Treats an ID as removed when it has no conflict at all, or already has a
        // LOCAL_CHILD_REMOVED one.
        return !conflicts.containsKey(uuid) || conflicts.get(uuid).getType() == Conflict.ConflictType.LOCAL_CHILD_REMOVED;
    }

    private LocallyDeletedChildrenConflict createLocallyDeletedConflict(UUID uuid) {
        // Used through computeIfAbsent, so an existing LocallyDeletedChildrenConflict for the
        // parent is reused and collects every kept child.
        assert module.getChipMap().containsKey(uuid) || module.getChipID().equals(uuid);
        return new LocallyDeletedChildrenConflict(findChip(uuid));
    }
}
