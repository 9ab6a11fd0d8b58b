/*
 * Maintains a persistent repository branch whose content is split into module partitions, each a
 * Module holding chips keyed by UUID, under one root chip. Incoming serialized IDE trees are
 * spliced into one subtree per module. Each subtree is merged through ensureAndUpdateModule, which
 * creates or refreshes the module and its chips while a change handler is told about each
 * partition, and then a revision is committed. Plain commits replace the head state. updateBranch
 * first sorts every incoming chip against the local state into conflicts or unchanged chips, then
 * lets an update strategy resolve the conflicts before committing. The branch also keeps the
 * revision of the last update and a language level per revision, both round-tripped through XML
 * and exposed to persistence through the indexed field accessors at the end.
 */
package com.calnolio.lib.app_repository_imdb.ide;

import com.calnolio.base.collection.set.WSet;
import com.calnolio.common.ide.ChipContainer;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lib.app_repository_imdb.RepositoryUtil;
import com.calnolio.lib.app_repository_imdb.chipbase.Chip;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBaseBranch;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.PartitionedChangeHandler;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.UpdateChangeHandler;
import com.calnolio.lib.app_repository_imdb.revision.CheckoutHandler;
import com.calnolio.lib.app_repository_imdb.revision.Revision;
import com.calnolio.lib.app_repository_imdb.revision.UpdateStrategy;
import com.calnolio.lib.app_repository_imdb.revision.conflict.Conflict;
import com.calnolio.lib.app_repository_imdb.revision.conflict.OnlyLocalConflict;
import com.calnolio.lib.app_repository_imdb.revision.conflict.OnlyRemoteConflict;
import com.calnolio.lib.app_repository_imdb.revision.conflict.RevisionConflict;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.maps.PersistentHashMap;
import ln.imdb.persistent.maps.PersistentMap;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class RepositoryBranch
        extends PartitionedChipBaseBranch<IDESerializedTree, RepositoryRevisionCheckoutKey, Module>
        implements DefaultObjectGraphMember
{
    /**
     * Maps each revision number to the IDE version of the tree committed in it; every constructor
     * and commit path adds entries, and getVersion reads them.
     */
    private PersistentMap<Int32, IDEVersion> revisionLanguageLevels;

    /**
     * Builds an empty branch from the default checkout node named Root, marks the root chip as
     * last modified in the current head revision, and makes that head revision both the last
     * update revision and the first language-level entry, tagged with the running IDE version.
     */
    RepositoryBranch() {
        super(true);

        Transaction transaction = Transaction.current();

        this.revisionLanguageLevels = ((PersistentMap)(new PersistentHashMap()));
        this.rootChip = new RootChip(((CheckoutNode)CheckoutNode.DEFAULT
                .apply(Identifier.valueOf("Root"))).getProperties());
        ((Chip)this.rootChip).setLastModifyingRevisionID(getHeadRevisionID().getRevisionNumber().intValue());

        // Must run before the put below, because the key is read back from the field written here.
        this.writeField(getHeadRevisionID().getRevisionNumber(), lastUpdateRevisionIndex, transaction);
        this.revisionLanguageLevels.put(
                (Int32)this.readField(lastUpdateRevisionIndex, transaction),
                IDEVersion.getCurrentVersion());
    }

    /**
     * Builds a branch from a full serialized tree: each module subtree is merged through one
     * change handler created for this branch, then everything is committed as the initial
     * revision, whose language level is taken from the tree.
     */
    RepositoryBranch(
            IDESerializedTree serializedTree,
            Function<RepositoryBranch, PartitionedChangeHandler<Module>> createChangeHandler,
            VarChar commentPrefix,
            boolean branchPersistent) {
        super(false);

        Transaction transaction = Transaction.current();

        this.revisionLanguageLevels = ((PersistentMap)(new PersistentHashMap()));
        this.rootChip = new RootChip(serializedTree, branchPersistent);
        // The factory is handed this partly built branch; rootChip and the language-level map are
        // already set at this point.
        PartitionedChangeHandler handler = (PartitionedChangeHandler)createChangeHandler.apply(this);

        for (IDESerializedTree subtree : IDESerializationUtil.spliceTree(serializedTree)) {
            try {
                // For a persistent branch the root node of every module subtree gets
                // moduleReadOnly set to false before the merge, so the module created or updated
                // from it carries that value.
                if (branchPersistent)
                    ((Map)subtree.getSerializedProperties().get(subtree.getRootID()))
                            .put("moduleReadOnly", Bool.FALSE);
            }
            catch (IllegalStateException e) {
                throw asRuntime(e);
            }

            this.ensureAndUpdateModule(subtree, handler);
        }

        // All module merges share the one handler, so a single commit covers every module of the
        // tree.
        Revision initialRevision = this.commit(
                (VarChar)commentPrefix, handler);
        this.revisionLanguageLevels.put(initialRevision.getRevisionID().getRevisionNumber(),
                serializedTree.getTreeLanguageLevel());
        // Written after the commit so the last update revision equals the new head, that is, the
        // initial revision.
        this.writeField(getHeadRevisionID().getRevisionNumber(), lastUpdateRevisionIndex, transaction);
    }

    /**
     * Restores a branch from XML written by createXMLElement. A missing lastUpdateRevision
     * attribute leaves the field NIL, so getLastUpdateRevision recomputes it on first use.
     * Language levels are read last because gaps are filled from the root chip's properties.
     */
    public RepositoryBranch(LNElement xml) {
        super(xml);

        Transaction transaction = Transaction.current();

        this.revisionLanguageLevels = ((PersistentMap)(new PersistentHashMap()));
        this.rootChip = new RootChip(xml.getChild("ModuleBase"));
        this.writeField((Int32)RepositoryUtil.getDataOrDefault(
                Int32.TYPE, xml, "lastUpdateRevision", Int32.NIL), lastUpdateRevisionIndex, transaction);
        this.readLanguageLevels(xml);
    }

    /**
     * Commits a checkout tree as the new head. The root chip's properties are updated first, then
     * each module subtree is merged, and each module listed in the root's checkoutOriginalModules
     * but absent from the tree is reported to the handler as removed. After the cross-module
     * uniqueness check the revision is committed and tagged with the running IDE version.
     */
    @Override
    public IDECommitResult commit(VarChar commentPrefix, IDESerializedTree serializedTree, PartitionedChangeHandler<Module> handler) {
        Map<String, Data> rootProperties = (Map<String, Data>)serializedTree.getSerializedProperties()
                .get(serializedTree.getRootID());
        ReadableDataList<UUID> lastCheckoutModuleIDs = (ReadableDataList<UUID>)rootProperties
                .get("checkoutOriginalModules");

        this.rootChip.update(rootProperties, null);
        List<UUID> treeIDs = new ArrayList<>();

        for (IDESerializedTree subtree : IDESerializationUtil.spliceTree(serializedTree))
            treeIDs.add(this.ensureAndUpdateModule(subtree, handler));

        // extractIf takes out each ID the tree still contains; e.g. original modules {A, B, C}
        // with tree modules [A, C] leave {B}, so only B is passed to partitionRemoved.
        WSet<UUID> modulesToRemove = WSet.ofAll(lastCheckoutModuleIDs);
        modulesToRemove.extractIf(treeIDs::contains);

        for (UUID removeID : modulesToRemove) {
            Module removeModule = this.getPartition(removeID);

            assert removeModule != null;
            handler.partitionRemoved(removeModule);
        }

        // Runs before the commit, so a chip UUID found in two head modules throws
        // IllegalUserActionException and the commit is not reached.
        this.checkUniquePartitions(this.getHeadPartitions().stream()
                .map(this::getPartition)
                .map(Module::getChipMap)
                .map(Map::keySet)
                .collect(Collectors.toList()));

        Revision revision = this.commit(commentPrefix, handler);
        this.revisionLanguageLevels.put(revision.getRevisionID().getRevisionNumber(), IDEVersion.getCurrentVersion());

        return new IDECommitResult(revision.getRevisionID());
    }

    /**
     * After the base class drops the partition from the head, the module's current children are
     * reported to the handler as changed, and only then is setChildren called with no arguments;
     * reversing the two steps would report the list after the reset.
     */
    @Override
    public void removeHeadPartition(
            UUID partitionID,
            PartitionedChangeHandler<Module> handler) {
        super.removeHeadPartition(partitionID, handler);

        Module module = this.getPartition(partitionID);

        assert module != null;
        handler.childrenChanged(module, module.getChildrenIDs());
        module.setChildren();
    }

    /**
     * Sets the last checked-out revision of every chip in every head module, and then of each
     * module itself, to the value the map holds for its chip ID. getUpdateInformation compares
     * these values against an incoming tree's local revision map to find chips changed since
     * checkout.
     */
    public void updateRevisionInformation(@NotNull Map<UUID, Integer> checkoutRevisionMap) {
        this.getHeadPartitions().stream()
                .map(this::getPartition)
                .map(Module::getChipMap)
                .map(Map::values)
                .flatMap(Collection::stream)
                .forEach(chip -> ((Chip)chip).setLastCheckedOutRevisionID(
                        checkoutRevisionMap.get(((Chip)chip).getChipID())));
        this.getHeadPartitions().stream()
                .map(this::getPartition)
                .forEach(module -> module.setLastCheckedOutRevisionID(
                        checkoutRevisionMap.get(module.getChipID())));
    }

    /**
     * Merges a tree checked out at oldRevisionNumber into the head. Unless force is set, any
     * RevisionConflict marked as a local edit stops the update, and the result lists those chips
     * by ID and element name instead of a revision. Otherwise the update is applied and committed,
     * becomes the last update revision, and is tagged with the tree's language level.
     */
    @NotNull
    public IDECommitResult updateBranch(
            Branch.UpdateStrategyCreator updateStrategyCreator,
            int oldRevisionNumber,
            VarChar commentPrefix,
            IDESerializedTree serializedTree,
            boolean force)
    {
        Transaction transaction = Transaction.current();
        Collection<IDESerializedTree> subtrees = IDESerializationUtil.spliceTree(serializedTree);
        UpdateInformation updateInformation = this.getUpdateInformation(subtrees, oldRevisionNumber);

        try {
            // Example: with the last update at revision 10, a conflicting chip last modified in
            // revision 12 is a local edit, so without force its container is returned and
            // applyUpdate is never called.
            if (!force && !updateInformation.getLocalEdits().isEmpty()) {
                List<ChipContainer> chipContainers = updateInformation.getLocalEdits().stream()
                        .map(chip -> new ChipContainer(chip.getChipID(), chip.getElementName()))
                        .collect(Collectors.toCollection(ArrayList::new));

                return new IDECommitResult(chipContainers);
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        Revision revision = this.applyUpdate(updateStrategyCreator, commentPrefix,
                serializedTree.getLocalRevisionMap(), subtrees, updateInformation);

        // Only a successful update moves this value; plain commits leave it, which lets
        // getUpdateInformation tell chips edited since the last update.
        this.writeField(revision.getRevisionID().getRevisionNumber(), lastUpdateRevisionIndex, transaction);
        this.revisionLanguageLevels.put(revision.getRevisionID().getRevisionNumber(),
                serializedTree.getTreeLanguageLevel());

        return new IDECommitResult(revision.getRevisionID());
    }

    /**
     * Only the revision number of the ID is used as the key.
     */
    IDEVersion getVersion(RevisionID revisionID) {
        return this.revisionLanguageLevels.get(revisionID.getRevisionNumber());
    }

    @NotNull
    protected RootChip getRootChip() {
        return (RootChip)this.rootChip;
    }

    @Override
    protected Module createPartition(LNElement xml) {
        return new Module(xml);
    }

    @Override
    protected CheckoutHandler<IDESerializedTree> createNewCheckoutHandler() {
        return new ModuleCheckoutHandler();
    }

    /**
     * Brings an existing module's chips in line with a serialized module. Each node is matched by
     * its elementID property. Unknown IDs become new DefaultIDEChip instances built with the
     * module and handler, and known ones are updated in place. Finally the module is made a head
     * partition if it is not one yet. Chips missing from the tree are left untouched here. The
     * module must already exist, which ensureAndUpdateModule secures by calling ensureModuleExists
     * first.
     */
    protected void updateModule(UUID moduleID, IDESerializedTree module, PartitionedChangeHandler<Module> handler) {
        Map<UUID, Map<String, Data>> moduleNodes = module.getSerializedProperties();
        Module currentModule = this.getPartition(moduleID);

        try {
            if (currentModule == null) {
                throw new IllegalStateException("no partition available");
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        for (Map<String, Data> moduleNode : moduleNodes.values()) {
            UUID id = (UUID)PropertyData.get(UUID.TYPE, moduleNode, "elementID");

            DefaultIDEChip chip = currentModule.findChip(id);

            try {
                if (chip == null)
                    new DefaultIDEChip(moduleNode, currentModule, handler);
                else {
                    chip.update(moduleNode, handler);
                }
            }
            catch (IllegalStateException e) {
                throw asRuntime(e);
            }

        }

        try {
            if (!this.getHeadPartitions().contains(moduleID))
                this.addHeadPartition((UUID)moduleID);
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

    }

    /**
     * Classifies the chips of each incoming module against the local module with the same root ID.
     * For each entry of the tree's local revision map, a local chip whose last checked-out
     * revision differs from the entry, or a module root whose read-only flag differs, gives a
     * RevisionConflict. A chip not found locally gives an OnlyRemoteConflict, and any other chip
     * is recorded as unchanged. Local chips absent from the tree give OnlyLocalConflicts. Modules
     * with no local partition only get their ID recorded, which keeps them out of applyUpdate's
     * read-only removal pass.
     */
    @NotNull
    protected UpdateInformation getUpdateInformation(Collection<IDESerializedTree> updateModules,
                                                     int oldRevisionID) {
        UpdateInformation result = new UpdateInformation();

        for (IDESerializedTree tree : updateModules) {
            // Each tree needs a local revision map; only this assertion checks it.
            assert tree.getLocalRevisionMap() != null;

            result.addPartitionID(tree.getRootID());

            Module module = this.getPartition(tree.getRootID());

            if (module != null) {
                // The tree is rebuilt as nodes only to look up the parent of chips that are new on
                // the incoming side.
                ModuleNode moduleNode = (ModuleNode)IDESerializationUtil.createTree(tree);

                for (Map.Entry<UUID, Integer> entry : tree.getLocalRevisionMap().entrySet()) {
                    UUID chipID = entry.getKey();
                    DefaultIDEChip chipNode = module.findChip(chipID);
                    Map<String, Data> updateChipNode = tree.getSerializedProperties().get(chipID);

                    // existing chip changed on both sides (or read-only flag of the module changed)
                    if (chipNode != null
                            && (chipNode.getLastCheckedOutRevisionID() != entry.getValue()
                            || isReadOnlyChanged(module, chipNode, updateChipNode)))
                    {
                        UUID moduleID;
                        boolean isLocalEdit;

                        try {
                            moduleID = module.getChipID();
                            // A local edit means the chip was last modified after the last update,
                            // e.g. in revision 12 with the last update at 10; updateBranch refuses
                            // such conflicts without force.
                            isLocalEdit = chipNode.getLastModifyingRevisionID()
                                    > this.getLastUpdateRevision().intValue();
                        }
                        catch (IllegalStateException e) {
                            throw asRuntime(e);
                        }

                        result.addConflict(moduleID, new RevisionConflict(chipNode, updateChipNode, isLocalEdit));
                    }
                    else if (chipNode == null) {
                        IDENode node = NodeResolver.findNodeInTree(moduleNode, (UUID)updateChipNode.get("elementID"));

                        assert node != null;

                        UUID moduleID;
                        UUID parentNodeID;
                        boolean lastEditedLocally;

                        try {
                            moduleID = module.getChipID();
                            parentNodeID = node.getParent().getUUID();
                            // Example: an entry revision of 15 with oldRevisionID 12 marks the
                            // remote-only chip as last edited locally; 12 or below does not.
                            lastEditedLocally = entry.getValue() > oldRevisionID;
                        }
                        catch (IllegalStateException e) {
                            throw asRuntime(e);
                        }

                        result.addConflict(moduleID, new OnlyRemoteConflict(updateChipNode, parentNodeID, lastEditedLocally));
                    }
                    else {
                        result.addChip(chipNode);
                    }
                }

                // Every local chip whose ID is not a key of the tree's property map yields an
                // OnlyLocalConflict for this module.
                for (Map.Entry<UUID, DefaultIDEChip> chipEntry : module.getChipMap().entrySet()) {
                    try {
                        if (!tree.getSerializedProperties().containsKey(chipEntry.getKey())) {
                            result.addConflict(module.getChipID(), new OnlyLocalConflict(chipEntry.getValue()));
                        }
                    }
                    catch (IllegalStateException e) {
                        throw asRuntime(e);
                    }


                }
            }
        }

        return result;
    }

    /**
     * Merges one module subtree between startPartitionHandling and finishPartitionHandling, so
     * every change for that module is reported inside its bracket. A missing module is created
     * from the properties of the subtree's root node, then its chips are updated. The returned
     * module ID lets commit tell which modules the tree still contains.
     */
    protected final UUID ensureAndUpdateModule(IDESerializedTree module, PartitionedChangeHandler<Module> handler) {
        UUID moduleID = module.getRootID();
        Map<UUID, Map<String, Data>> nodes = module.getSerializedProperties();

        handler.startPartitionHandling(moduleID);
        this.ensureModuleExists(moduleID, nodes.get(moduleID), handler);
        this.updateModule(moduleID, module, handler);
        handler.finishPartitionHandling(moduleID);

        return moduleID;
    }

    /**
     * Counterpart of the XML constructor: the root chip as a ModuleBase child, the last update
     * revision as an attribute and one storageLanguageLevel child per revision.
     */
    @Override
    protected LNElement createXMLElement(String rootName) {
        Transaction transaction = Transaction.current();
        LNElement xml = super.createXMLElement(rootName);

        xml.addChild(this.rootChip.createXMLElement("ModuleBase"));
        // The field is read directly, without the lazy computation in getLastUpdateRevision.
        xml.setAttribute("lastUpdateRevision",
                ((Int32)this.readField(lastUpdateRevisionIndex, transaction)).encode());
        this.writeLanguageLevels(xml);

        return xml;
    }

    /**
     * Returns the revision of the last update, computing and storing it on first use when the
     * field is NIL, as after loading XML without the attribute.
     */
    protected final Int32 getLastUpdateRevision() {
        Transaction transaction = Transaction.current();

        try {
            if (((Int32)this.readField(lastUpdateRevisionIndex, transaction)).isNIL()) {
                this.writeField(this.findLastUpdateRevision(), lastUpdateRevisionIndex, transaction);
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        return (Int32)this.readField(lastUpdateRevisionIndex, transaction);
    }

    private void addModulePartition(Module partition) {
        this.addPartition(partition);
        this.addHeadPartition(partition.getChipID());
    }

    /**
     * Scans revision containers from newest to oldest and returns the number of the first whose
     * commit comment begins with Update or UPDATE, or 1 if none does.
     */
    private Int32 findLastUpdateRevision() {
        List<RevisionContainer> changes = this.getRevisionContainers();
        int changeCount = changes.size();

        // Example: with three containers reverseIndex runs 1, 2, 3 and the index 2, 1, 0, so
        // comments Init, Update x, Edit are tested as Edit, then Update x, giving the middle
        // container's revision number. An empty list gives an empty range and therefore 1.
        return IntStream.rangeClosed(1, changeCount)
                .map(reverseIndex -> changeCount - reverseIndex)
                .mapToObj(changes::get)
                .filter(rc -> {
                    try {
                        return rc.getCommitComment().stringValue().startsWith("Update")
                                || rc.getCommitComment().stringValue().startsWith("UPDATE");
                    }
                    catch (IllegalStateException e) {
                        throw asRuntime(e);
                    }
                })
                .findFirst()
                .map(RevisionContainer::getRevisionID)
                .map(RevisionID::getRevisionNumber)
                .orElse(Int32.valueOf(1));
    }

    /**
     * Applies a prepared update in three passes with one UpdateChangeHandler built from the tree's
     * checkout revision map. First, each unchanged chip is reported as handled within the head
     * module that holds it. Next, each incoming module that exists locally gets an update strategy
     * fed that module's conflicts and resolved; modules unknown locally are merged as new. Last,
     * head modules the update did not mention are removed when read-only. The revision is
     * committed only if modules stay disjoint and no conflict remains unresolved.
     */
    private Revision applyUpdate(Branch.UpdateStrategyCreator updateStrategyCreator,
                                           VarChar commentPrefix,
                                           Map<UUID, Integer> checkoutRevisionMap,
                                           Collection<IDESerializedTree> updateModules,
                                           UpdateInformation updateInformation) {
        UpdateChangeHandler handler = new UpdateChangeHandler<>(this, checkoutRevisionMap);

        for (UUID rootID : this.getHeadPartitions()) {
            handler.startPartitionHandling(rootID);

            for (Chip chip : updateInformation.getChips()) {
                Module module = this.getPartition(rootID);

                try {
                    // A chip is reported only under the head module whose chip IDs contain it;
                    // with disjoint modules each chip is reported once.
                    if (module != null && module.getChipIDs().contains(chip.getChipID())) {
                        handler.chipHandled(chip);
                    }
                }
                catch (IllegalStateException e) {
                    throw asRuntime(e);
                }

            }

            handler.finishPartitionHandling(rootID);
        }

        for (IDESerializedTree updateModule : updateModules) {
            Module module = this.getPartition(updateModule.getRootID());

            if (module != null) {
                handler.startPartitionHandling(module.getChipID());
                // The strategy is created per module and bound to the shared handler, so its
                // resolutions are reported between this module's start and finish calls.
                UpdateStrategy updateStrategy = updateStrategyCreator.create(module, handler);

                for (Conflict conflict : updateInformation.getConflicts(module.getChipID())) {
                    updateStrategy.addConflict(conflict);
                }

                updateStrategy.resolveConflicts();
                handler.finishPartitionHandling(module.getChipID());
            }
            else {
                this.ensureAndUpdateModule(updateModule, handler);
            }
        }

        for (UUID rootID : this.getHeadPartitions()) {
            // Head modules absent from the incoming update are dropped only when read-only;
            // writable ones stay in the head.
            if (!updateInformation.containsPartitionID(rootID)) {
                Module module = this.getPartition(rootID);

                assert module != null;

                try {
                    if (module.isReadOnly().isTrue())
                        handler.partitionRemoved(module);
                }
                catch (IllegalStateException e) {
                    throw asRuntime(e);
                }

            }
        }

        try {
            this.checkUniquePartitions(this.getHeadPartitions().stream()
                    .map(this::getPartition)
                    .map(Module::getChipMap)
                    .map(Map::keySet)
                    .collect(Collectors.toList()));
            RootChip.stripProperties((PersistentMap)this.getRootChip().getPersistentPropertyMap());

            // Unresolved conflicts abort with a bare IllegalStateException before any commit,
            // after the earlier passes have already reported their changes to the handler.
            if (handler.hasUnresolvedConflicts()) {
                throw new IllegalStateException();
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        return this.commit(commentPrefix, handler);
    }

    /**
     * Makes sure a partition exists for the module. A missing one is built from the root node's
     * properties and added both as partition and head partition. An existing one that is not in
     * the head is only announced through partitionAdded; updateModule then puts it back into the
     * head.
     */
    private void ensureModuleExists(
            UUID moduleID,
            Map<String, Data> module,
            PartitionedChangeHandler<Module> handler) {
        Module partition = this.getPartition(moduleID);

        try {
            if (partition == null) {
                this.addModulePartition((Module)(new Module(module, handler)));
                return;
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        try {
            if (!this.getHeadPartitions().contains(moduleID)) {
                handler.partitionAdded(partition);
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

    }

    /**
     * True only when the chip is the module's own root chip and its moduleReadOnly property
     * differs from the incoming one; for any other chip the result is false, so toggling a
     * module's read-only flag alone raises a conflict on the module chip.
     */
    private boolean isReadOnlyChanged(Module module, Chip chipNode, Map<String, Data> updateChipNode) {
        try {
            if (module.getChipID().equals(chipNode.getChipID())) {
                if (!((Chip)chipNode).getProperties().get("moduleReadOnly").equals(updateChipNode.get("moduleReadOnly"))) {
                    return true;
                }
            }

        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        return false;
    }

    /**
     * Throws IllegalUserActionException, with a message naming the UUID as present in more than
     * one module, when a chip ID occurs in two of the sets. Each set is compared only with later
     * sets, so every pair is checked once; for three modules, set 0 is checked against 1 and 2,
     * and set 1 against 2.
     */
    private void checkUniquePartitions(List<Set<UUID>> allChipIDs) {
        for (int i = 0; i < allChipIDs.size(); ++i) {
            for (UUID chipID : allChipIDs.get(i)) {
                for (int j = i + 1; j < allChipIDs.size(); ++j) {
                    try {
                        if (allChipIDs.get(j).contains(chipID)) {
                            throw new IllegalUserActionException(
                                    UIText.textDE("Das Element mit der UUID '%1' ist in mehr als einem Modul vorhanden!")
                                            .param("%1", chipID)
                                            .build());
                        }
                    }
                    catch (IllegalStateException e) {
                        throw asRuntime(e);
                    }

                }
            }
        }

    }

    /**
     * Loads storageLanguageLevel entries as revision key and version name. Then every revision
     * from 1 to head still lacking an entry gets the project version from the root chip's
     * properties, so rootChip must already be set, as the XML constructor ensures.
     */
    private void readLanguageLevels(LNElement xml) {
        for (LNElement entry : xml.getChildren("storageLanguageLevel")) {
            int revision = XMLUtil.getInteger(entry, "key");
            String version = XMLUtil.getString(entry, "value");

            this.revisionLanguageLevels.put(Int32.valueOf(revision), IDEVersion.valueOf(version));
        }

        for (int i = 1; i <= this.getHeadRevisionID().getRevisionNumber().intValue(); ++i) {
            Int32 revision = Int32.valueOf(i);

            try {
                if (!this.revisionLanguageLevels.containsKey(revision)) {
                    this.revisionLanguageLevels.put(revision, 
                            (IDEVersion)IDESerializationUtil.getProjectVersion(this.getRootChip().getProperties()));
                }
            }
            catch (IllegalStateException e) {
                throw asRuntime(e);
            }

        }

    }

    /**
     * Writes one storageLanguageLevel child per map entry with the same key and value attributes
     * that readLanguageLevels parses.
     */
    private void writeLanguageLevels(LNElement xml) {
        this.revisionLanguageLevels.forEach((revision, version) -> {
            LNElement levelXml = new LNElement("storageLanguageLevel");

            levelXml.setAttribute("key", XMLUtil.toString(revision.intValue()));
            levelXml.setAttribute("value", XMLUtil.toString(version.name()));
            xml.addChild(levelXml);
        });
    }

    /**
     * Slots of this class's persisted fields relative to the superclass's five; readField and
     * writeField add 5, so lastUpdateRevisionIndex 1 maps to absolute field 6, which the accessors
     * below bind to lastUpdateRevision.
     */
    private static int rootChipIndex = 0;
    private static int lastUpdateRevisionIndex = 1;
    private static int languageLevelsIndex = 2;
    private static int spareIndex = 3;
    /**
     * Besides the field accessors below, the three data constructors assign it directly.
     */
    @NotNull
    private RootChip rootChip;
    /**
     * Code in this class reaches it only via readField and writeField at lastUpdateRevisionIndex,
     * never by the field name; a NIL value makes getLastUpdateRevision recompute it.
     */
    private Int32 lastUpdateRevision;

    /**
     * Both constructors only delegate to the superclass and set none of this class's three fields
     * here.
     */
    public RepositoryBranch(LogConstructorElement constructorElement) {
        super(constructorElement);
    }

    public RepositoryBranch(InstanceConstructorElement constructorElement) {
        super(constructorElement);
    }

    // the superclass occupies field indices 0..4, the fields of this class follow at 5..7
    @Override
    public Object _ln_getFieldValue(int fieldIndex) {
        // Index 5 is rootChip, 6 lastUpdateRevision and 7 revisionLanguageLevels; any index from 8
        // on ends in an IllegalStateException.
        try {
            if (fieldIndex < 5) {
                return super._ln_getFieldValue(fieldIndex);
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        try {
            switch (fieldIndex - 5) {
                case 0:
                    return this.rootChip;
                case 1:
                    return this.lastUpdateRevision;
                case 2:
                    return this.revisionLanguageLevels;
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        throw new IllegalStateException("wrong index: " + fieldIndex);
    }

    /**
     * Uses the same index layout as the getter, with the value cast to the field's type, so a
     * value of the wrong type fails with ClassCastException.
     */
    @Override
    public void _ln_setFieldValue(int fieldIndex, Object value) {
        try {
            if (fieldIndex < 5) {
                super._ln_setFieldValue(fieldIndex, value);
                return;
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        try {
            switch (fieldIndex - 5) {
                case 0:
                    this.rootChip = (RootChip)value;
                    return;
                case 1:
                    this.lastUpdateRevision = (Int32)value;
                    return;
                case 2:
                    this.revisionLanguageLevels = (PersistentMap)value;
                    return;
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        throw new IllegalStateException("wrong index: " + fieldIndex);
    }

    @Override
    public int _ln_getFieldCount() {
        // Five superclass fields plus this class's three.
        return 8;
    }

    /**
     * Names follow the same index order as the getter and setter.
     */
    @Override
    public String _ln_getFieldName(int i) {
        try {
            if (i < 5) {
                return super._ln_getFieldName(i);
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        try {
            switch (i - 5) {
                case 0:
                    return "rootChip";
                case 1:
                    return "lastUpdateRevision";
                case 2:
                    return "revisionLanguageLevels";
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        throw new IllegalStateException("wrong index: " + i);
    }

    /**
     * None of this class's three fields is swapped.
     */
    @Override
    public boolean _ln_isSwappedField(int i) {
        try {
            if (i < 5) {
                return super._ln_isSwappedField(i);
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        try {
            switch (i - 5) {
                case 0:
                    return false;
                case 1:
                    return false;
                case 2:
                    return false;
            }
        }
        catch (IllegalStateException e) {
            throw asRuntime(e);
        }

        throw new IllegalStateException("wrong index: " + i);
    }

    /**
     * Goes through the current transaction's change manager at the slot plus 5, so reads and
     * writes here are tied to that transaction.
     */
    private Object readField(int i, Transaction transaction) {
        return this._ln_getChangeManager(transaction).getFieldValue(this, i + 5, transaction);
    }

    private void writeField(Object o, int i, Transaction transaction) {
        this._ln_getChangeManager(transaction).setFieldValue(this, i + 5, o, transaction);
    }

    private Object readSwapField(int i, Transaction transaction) {
        return transaction.readSwapData(this, i + super._ln_getFieldCount());
    }

    private void writeSwapField(Object o, int i, Transaction transaction) {
        transaction.writeSwapData(this, i + super._ln_getFieldCount(), (Data)o);
    }

    /**
     * Returns the same exception, so each catch-and-rethrow in this class rethrows the original
     * IllegalStateException unchanged.
     */
    private static IllegalStateException asRuntime(IllegalStateException e) {
        return e;
    }

    /**
     * Result of getUpdateInformation: IDs of all incoming modules, conflicts grouped by module ID,
     * the local chips of RevisionConflicts flagged as local edits, and the chips found unchanged.
     */
    private static class UpdateInformation {

        private final Set<UUID> partitionIDs = new HashSet();
        private final Map<UUID, List<Conflict>> conflictsByPartition = new HashMap();
        private final List<IDEChip> localEdits = new ArrayList();
        private final List<Chip> chips = new ArrayList();

        void addPartitionID(UUID roodID) {
            this.partitionIDs.add(roodID);
        }

        /**
         * Each conflict goes into its module's list, created on first use; a RevisionConflict
         * flagged as a local edit also adds its local chip to localEdits, which updateBranch
         * checks before applying anything.
         */
        void addConflict(UUID moduleID, Conflict conflict) {
            this.conflictsByPartition.computeIfAbsent(moduleID, uuid -> {
                return new ArrayList();
            }).add(conflict);
            if (conflict instanceof RevisionConflict && ((RevisionConflict)conflict).isLocalEdit()) {
                this.localEdits.add((IDEChip)conflict.getLocalChip());
            }

        }

        void addChip(Chip chip) {
            this.chips.add(chip);
        }

        boolean containsPartitionID(UUID id) {
            return this.partitionIDs.contains(id);
        }

        /**
         * A module without conflicts yields an empty list, so applyUpdate can loop over the result
         * without a null check.
         */
        List<Conflict> getConflicts(UUID partitionID) {
            return (List)this.conflictsByPartition.getOrDefault(partitionID, Collections.emptyList());
        }

        List<IDEChip> getLocalEdits() {
            return this.localEdits;
        }

        List<Chip> getChips() {
            return this.chips;
        }

        public UpdateInformation() {
        }
    }
}
