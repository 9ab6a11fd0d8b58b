package com.calnolio.lib.app_repository_imdb.ide;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleDependencyNode;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECheckout;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lib.app_repository_imdb.RepositorySubModel;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBase;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.PartitionedChangeHandler;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.RevertChangeHandler;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.SaveChangeHandler;
import com.calnolio.lib.app_repository_imdb.revision.CheckoutHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.VarChar;
import ln.imdb.Persistent;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Overall Repository of modules and their branches.
 *
 * heavily inherits from PartitionedChipBase, which contains most of the necessary logic
 */
@Persistent
public class Repository extends PartitionedChipBase<IDESerializedTree, RepositoryRevisionCheckoutKey, Module, RepositoryBranch> {

    /**
     * Notified after every commit, save and revert on this repository's own branch.
     */
    private RepositoryHolder owner;

    /**
     * Creates a new Repository with a default branch and registers it in the repository index.
     *
     * @param owner the repository as the root object of the repository's object graph
     */
    public Repository(RepositoryHolder owner) {
        super(new RepositoryBranch());
        this.owner = owner;
        // Every constructor registers the new repository in the index of the current sub model.
        // kill() removes it again.
        register();
    }

    /**
     * Creates a new Repository with a given 'master' branch.
     * @param tree            representing the repository's state at its creation
     * @param owner            the repository as the root object of the repository's object graph
     * @param handlerCreator      creates the matching ChangeHandler for this type of branch
     * @param branchName          the name of the repository's root branch
     * @param branchPersistent  defines if the root branch is persistent
     */
    public Repository(@NotNull IDESerializedTree tree, RepositoryHolder owner, Function<RepositoryBranch, PartitionedChangeHandler<Module>> handlerCreator, VarChar branchName, boolean branchPersistent) {
        super(new RepositoryBranch(tree, handlerCreator, branchName, branchPersistent));
        this.owner = owner;
        register();
    }

    /**
     * Create a Repository from the given XML Element.
     *
     * @param element representing a Repository
     * @param owner    the repository as the root object of the repository's object graph
     */
    public Repository(LNElement element, RepositoryHolder owner) {
        // Branches are read with the plain XML constructor of RepositoryBranch.
        this(element, owner, RepositoryBranch::new);
    }

    protected Repository(LNElement element, RepositoryHolder owner, Function<LNElement, RepositoryBranch> branchCreator) {
        super(element, branchCreator);
        this.owner = owner;
        register();
    }

    /**
     * Creates a checkout containing all modules of the repository.
     *
     * @param version Identifier for a single revision within a single branch of the repository.
     */
    public IDECheckout getCheckout(RevisionID version) {
        // Checks out every module of the version, read-only ones included.
        return getCheckout(version, getModules(version));
    }

    /**
     * Creates a Checkout containing all given modules.
     *
     * @param version Identifier for a single revision within a single branch of the repository.
     * @param modules ModuleContainer to checkout the module's content
     */
    public IDECheckout getCheckout(RevisionID version, Collection<ModuleContainer> modules) {
        return getCheckout(version, modules, true);
    }

    /**
     * Creates a Checkout containing the given modules of the repository
     *
     * @param version Identifier for a single revision within a single branch of the repository.
     * @param modules ModuleContainer to checkout the module's content
     * @param includeReadOnly if false, only read write modules are checked out
     */
    public IDECheckout getCheckout(RevisionID version, Collection<ModuleContainer> modules, boolean includeReadOnly) {

        // ids of the modules contained in the checkout
        Collection<UUID> moduleIds = modules.stream()
                .map(ModuleContainer::getId)
                .collect(Collectors.toCollection(ArrayList::new));

        RepositoryBranch branch = getBranch(version.getBranchID());
        // The tree is rooted at the branch root chip, and module sub trees hang below it.
        IDESerializedTree serializedTree = new IDESerializedTree(branch.getRootChip().getChipID());

        // add sub trees from modules if read only modules are included or if its readWrite module
        for (ModuleContainer iface : modules) {
            // There is one checkout handler per module and revision. The assert only checks this
            // when assertions are enabled.
            final CheckoutHandler checkoutHandler = getCheckoutHandler(new RepositoryRevisionCheckoutKey(iface.getId(), version));
            assert checkoutHandler != null;
            // When read-only modules are excluded, the stored properties must hold a Bool
            // "moduleReadOnly". A missing value ends in a NullPointerException.
            if (includeReadOnly || ((Bool) checkoutHandler.getProperties(iface.getId()).get("moduleReadOnly")).isFalse()) {
                serializedTree.addSubTree((IDESerializedTree) checkoutHandler.createCheckout(iface.getId()));
            } else {
                // Dropping the ID here keeps the excluded module out of the read-only marking and
                // out of addToCheckout below.
                moduleIds.remove(iface.getId());
            }
        }
        // set the tree's language level for this revision
        serializedTree.setTreeLanguageLevel(getBranch(version.getBranchID()).getVersion(version));

        // mark the read only modules contained in the checkout as read only
        Map<UUID, Map<String, Data>> propertiesMap = serializedTree.getSerializedProperties();
        for (ModuleContainer module : modules) {
            // The flag comes from the caller's container, not the stored state. Only modules still
            // in the checkout are marked.
            if(module.isReadOnly().isTrue() && moduleIds.contains(module.getId())){
                propertiesMap.get(module.getId()).put("moduleReadOnly", Bool.TRUE);
            }
        }

        // Runs last, with the final list of included module IDs.
        branch.getRootChip().addToCheckout(serializedTree, moduleIds);

        return new IDECheckout(version, serializedTree);
    }

    /**
     * Commits a tree as a new revision to the Repository.
     * Only possible on the 'master' branch.
     *
     * @param revisionNote    of this revision
     * @param tree            to commit
     * @param expectedVersion version of this branch to commit onto. If expectedVersion does not match the actual version,
     *                        the commit will fail.
     * @param changeHandler   to create the changes to commit
     */
    @Override
    public IDECommitResult commit(VarChar revisionNote, IDESerializedTree tree, @NotNull RevisionID expectedVersion, PartitionedChangeHandler<Module> changeHandler) {
        // Commits are accepted only on the branch whose ID equals this repository's ID.
        assert expectedVersion.getBranchID().equals(getID());

        // Optimistic check: the expected revision must equal head exactly. For example, head 7 and
        // expected 6 is rejected with WRONG_REVISION. In that case nothing is written and the
        // owner is not notified.
        if( expectedVersion.getRevisionNumber().compareTo(getHeadRevisionID().getRevisionNumber()) != 0) {

            UIText message = UIText.textDE("Die aktuelle Revision [%1] entspricht nicht der zu speichernden Revision [%2].")
                    .param("%1", getHeadRevisionID().getRevisionNumber())
                    .param("%2", expectedVersion.getRevisionNumber())
                    .build();
            return new IDECommitResult(message, IDECommitResult.ErrorCode.WRONG_REVISION);
        }

        // add commit to master branch
        IDECommitResult result = getBranch(expectedVersion.getBranchID()).commit(revisionNote, tree, changeHandler);
        // The owner is notified whatever the branch commit returned.
        owner.masterBranchChanged();
        return result;
    }

    /**
     * Creates a new revision with given new state in this Repository as commit to its head revision.
     *
     * @param revisionNote    a note describing of the intention of this revision.
     * @param outState        representing the new revision's state.
     * @param expectedVersion version of this branch to save onto. If expectedVersion does not match the actual version,
     *                        the operation will fail.
     */
    public IDECommitResult save(VarChar revisionNote, IDESerializedTree outState, @NotNull RevisionID expectedVersion) {

        RepositoryBranch branch;
        UUID branchId = expectedVersion.getBranchID();
        // Saving, like commit, targets only the repository's own branch.
        assert  branchId.equals(getID());

        //check for concurrent updates
        if( expectedVersion.getRevisionNumber().compareTo(getHeadRevisionID().getRevisionNumber()) != 0) {

            UIText message = UIText.textDE("Die aktuelle Revision [%1] entspricht nicht der zu speichernden Revision [%2].")
                    .param("%1", getHeadRevisionID().getRevisionNumber())
                    .param("%2", expectedVersion.getRevisionNumber())
                    .build();
            return new IDECommitResult(message, IDECommitResult.ErrorCode.WRONG_REVISION);
        }
        // save given branch (to which expectedVersion fits)
        branch = getBranch(branchId);

        // commit state as save to branch
        IDECommitResult result = branch.commit(revisionNote, outState, new SaveChangeHandler(branch) );

        // The result is not checked, so a failed branch commit still notifies the owner.
        owner.masterBranchChanged();

        return result;
    }

    /**
     * Creates a new revision whose state is the checkout of the revision moduleId.
     *
     * @param toRevert  defines the revision to revert (branchid and revision number)
     * @param moduleId  defines the wanted state of the modules
     * @param revisionNote   a note describing of the intention of this revision.
     */
    public IDECommitResult revert(RevisionID toRevert, VarChar revisionNote, RevisionID moduleId) {

        // this method is only allowed on the head revision
        assert toRevert.getBranchID().equals(getID());

        // operate on master branch
        RepositoryBranch branch = (RepositoryBranch) getBranch(getID());

        //check for concurrent updates
        if( toRevert.getRevisionNumber().compareTo(getHeadRevisionID().getRevisionNumber()) != 0) {

            UIText message = UIText.textDE("Die aktuelle Revision [%1] entspricht nicht der zu speichernden Revision [%2].")
                    .param("%1", getHeadRevisionID().getRevisionNumber())
                    .param("%2", toRevert.getRevisionNumber())
                    .build();
            return new IDECommitResult(message, IDECommitResult.ErrorCode.WRONG_REVISION);
        }
        // The new state is a full checkout of moduleId's revision, read-only modules included. Its
        // revision number is also handed to the RevertChangeHandler.
        IDESerializedTree out = getCheckout(moduleId).getSerializedTree();
        // The partitions come from the head revision being replaced, not from moduleId's revision.
        List<UUID> partitions = getPartitions(toRevert);
        // set the original modules of the reverted revision's partitions on the tree
        branch.getRootChip().setOriginalModules(out, partitions);

        // apply revision
        IDECommitResult result = branch.commit(revisionNote, out, new RevertChangeHandler(branch, moduleId.getRevisionNumber()));

        // The owner is notified whatever the branch commit returned.
        owner.masterBranchChanged();

        return result;
    }

    /**
     * Returns a List of all modules existing in the given version
     *
     * @param version Identifier for a single revision within a single branch of the repository.
     * @return All modules of a branch in a specific revision.
     */
    public List<ModuleContainer> getModules(RevisionID version) {
        RepositoryBranch branch = getBranch(version.getBranchID());
        // A partition with no module in the branch is skipped, so the list may be shorter than the
        // partition list.
        return getPartitions(version).stream()
                .map(branch::getPartition)
                .filter(Objects::nonNull)
                .map(Module::getModuleContainer)
                .map(ModuleContainer::createCopy)
                .collect(Collectors.toList());
    }

    /**
     * Returns a Collection of Module dependencies
     *
     * @param version Identifier for a single revision within a single branch of the repository.
     * @return all dependencies of the given version.
     */
    public Collection<ModuleDependencyNode> getModuleDependencies(RevisionID version) {
        // Builds a full checkout just to compute dependencies. The deserialized root must be a
        // ProjectNode, or the cast fails.
        ProjectNode tree = (ProjectNode) IDESerializationUtil.createTree(getCheckout(version).getSerializedTree());
        return tree.computeDependencies();
    }

    public void kill() {
        // Only removes the repository from the index. Branches and owner are left as they are.
        unregister();
    }

    RepositoryHolder getOwner() {
        return owner;
    }

    private void register() {
        // The sub model is looked up on each call, so register and unregister must run under the
        // same current sub model.
        RepositorySubModel.current().getIDERepositoryIndex().getOrAdd(this);
    }

    private void unregister() {
        RepositorySubModel.current().getIDERepositoryIndex().remove(this);
    }

    public Repository(LogConstructorElement element) {
        super(element);
    }

    public Repository(InstanceConstructorElement element) {
        super(element);
    }

    /**
     * Indices 0 and 1 belong to the superclasses, 2 is owner; Branch numbers its fields from 3.
     */
    @Override
    public Object _ln_getFieldValue(int index) {
        if (index < 2) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 2) {
            case 0:
                return owner;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public void _ln_setFieldValue(int index, Object value) {
        if (index < 2) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - 2) {
            case 0:
                owner = (RepositoryHolder) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 3;
    }

    @Override
    public String _ln_getFieldName(int index) {
        if (index < 2) {
            return super._ln_getFieldName(index);
        }
        switch (index - 2) {
            case 0:
                return "owner";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        if (index < 2) {
            return super._ln_isSwappedField(index);
        }
        switch (index - 2) {
            case 0:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }
}
