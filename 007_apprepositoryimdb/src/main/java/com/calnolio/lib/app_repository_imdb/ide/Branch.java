/*
 * Persists an IDE repository branch that was checked out from a parent repository, and moves
 * changes between the two. A new branch is filled from a checkout of the parent at a given
 * revision. Three transaction-managed fields hold the parent repository and the origin (branch ID
 * plus revision number) it is based on. `push` commits the branch head back into the parent and
 * moves the origin to the new commit. `update` pulls a newer parent revision into the branch and
 * moves the origin forward. The XML constructor and `createXMLElement` round-trip these fields
 * through a "ParentRepository" child element.
 */
package com.calnolio.lib.app_repository_imdb.ide;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleDependencySet;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECheckout;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.lib.app_repository_imdb.RepositorySubModel;
import com.calnolio.lib.app_repository_imdb.RepositoryUtil;
import com.calnolio.lib.app_repository_imdb.chipbase.Chip;
import com.calnolio.lib.app_repository_imdb.chipbase.PartitionedChipBaseBranch;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.BranchChangeHandler;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.PushChangeHandler;
import com.calnolio.lib.app_repository_imdb.chipbase.updatehandler.UpdateChangeHandler;
import com.calnolio.lib.app_repository_imdb.revision.UpdateStrategy;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.text.VarChar;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.xml.LNElement;

/**
 * Every read and write of the three own fields goes through `readField`/`writeField`, so values
 * are seen within the current transaction. The plain Java fields are only the storage that the
 * `_ln_` accessors expose to the change manager.
 */
public class Branch extends Repository implements DefaultObjectGraphMember {

    //Properties
    private UUID originBranchID;
    /**
     * Together with `originBranchID`, this marks the parent revision the branch content is
     * currently based on; `push` and a successful `update` overwrite both.
     */
    private Int32 originRevisionNumber;
    private Repository parentRepository;

    // indices of the persistent fields, relative to the fields of the super class
    private static int ORIGIN_BRANCH_ID_INDEX = 0;
    /**
     * These are 0-based offsets; `readField`/`writeField` add 3, the super class's field count, so
     * they address absolute fields 3 to 5.
     */
    private static int ORIGIN_REVISION_NUMBER_INDEX = 1;
    private static int PARENT_REPOSITORY_INDEX = 2;
    private static int FIELD_COUNT = 3;

    //Constructors
    /**
     * create new Branch
     */
    public Branch(final RepositoryHolder repositoryHolder, final Repository repository, final RevisionID revisionID,
            final Set<ModuleContainer> modules) {
        // The checkout is built first and handed to the private constructor, so one `IDECheckout`
        // supplies both the serialized tree and the origin revision.
        this(repository.getCheckout(revisionID, modules), repositoryHolder, repository);
    }

    /**
     * The change-handler factory reuses the checkout's local revision map, so the new branch's
     * revision bookkeeping starts from the parent revision it was copied from.
     */
    private Branch(final IDECheckout checkout, final RepositoryHolder repositoryHolder, final Repository repository) {
        super(checkout.getSerializedTree(), repositoryHolder,
                branch -> new BranchChangeHandler<>(branch, checkout.getSerializedTree().getLocalRevisionMap()),
                VarChar.valueOf("Create Branch"), false);
        // The origin fields end up holding the checkout's revision, not the requested `revisionID`
        // itself. The parent field is stored directly from the argument.
        final Transaction transaction = Transaction.current();
        writeField(UUID.NIL, ORIGIN_BRANCH_ID_INDEX, transaction);
        writeField(Int32.NIL, ORIGIN_REVISION_NUMBER_INDEX, transaction);
        writeField(checkout.getRevision().getBranchID(), ORIGIN_BRANCH_ID_INDEX, transaction);
        writeField(checkout.getRevision().getRevisionNumber(), ORIGIN_REVISION_NUMBER_INDEX, transaction);
        writeField(repository, PARENT_REPOSITORY_INDEX, transaction);
    }

    /**
     * restores a Branch from XML
     */
    public Branch(final LNElement element, final RepositoryHolder repositoryHolder) {
        super(element, repositoryHolder);
        final Transaction transaction = Transaction.current();
        writeField(UUID.NIL, ORIGIN_BRANCH_ID_INDEX, transaction);
        writeField(Int32.NIL, ORIGIN_REVISION_NUMBER_INDEX, transaction);
        final LNElement parentRepositoryElement = element.getChild("ParentRepository");
        final UUID parentElementID = Chip.loadElementID(parentRepositoryElement);
        // If "originBranch" is absent, the parent's element ID is used as the origin branch ID;
        // "originRevision" has no default and its absence throws `IllegalStateException`.
        writeField(RepositoryUtil.getDataOrDefault(UUID.TYPE, parentRepositoryElement, "originBranch", parentElementID),
                ORIGIN_BRANCH_ID_INDEX, transaction);
        writeField(RepositoryUtil.getDataOrElseThrow(Int32.TYPE, parentRepositoryElement, "originRevision",
                IllegalStateException::new), ORIGIN_REVISION_NUMBER_INDEX, transaction);
        // The parent is looked up by ID in a finalizer of the global XML import finalizer rather
        // than during construction. A parent missing from the repository index then fails there
        // with `IllegalStateException`.
        XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer(() -> {
            final Transaction finalizerTransaction = Transaction.current();
            final RepositorySubModel repositorySubModel = RepositorySubModel.current();
            writeField((Repository)repositorySubModel.getIDERepositoryIndex().getElement(parentElementID),
                    PARENT_REPOSITORY_INDEX, finalizerTransaction);
            if (readField(PARENT_REPOSITORY_INDEX, finalizerTransaction) == null) {
                throw new IllegalStateException("Parent repository for Branch " + getID().stringValue() + " not found!");
            }
        });
    }

    public Branch(final LogConstructorElement element) {
        super(element);
    }

    public Branch(final InstanceConstructorElement element) {
        super(element);
    }

    //Interface
    public RevisionID getLastCheckedOutRevisionID() {
        final Transaction transaction = Transaction.current();
        return new RevisionID((UUID)readField(ORIGIN_BRANCH_ID_INDEX, transaction),
                (Int32)readField(ORIGIN_REVISION_NUMBER_INDEX, transaction));
    }

    /**
     * Commits the whole head of this branch into the parent repository as a new revision on the
     * origin branch.
     */
    public IDECommitResult push(final VarChar commitMessage) {
        final Transaction transaction = Transaction.current();
        // The module list is reused after the commit, to check out the same modules from the
        // parent.
        final List<ModuleContainer> checkoutModules = getModules(getHeadRevisionID());
        final IDECheckout checkout = getCheckout(getHeadRevisionID(), checkoutModules, false);
        final IDESerializedTree checkoutSerializedTree = checkout.getSerializedTree();
        final UUID rootID = checkoutSerializedTree.getRootID();
        final Map<String,Data> rootProperties =
                checkoutSerializedTree.getSerializedProperties().get(rootID);
        // The root node's properties are stripped in the serialized map before it is committed, so
        // branch-specific root data is not written to the parent.
        RootChip.stripProperties(rootProperties);
        // The origin revision is passed as the base of the commit. The `PushChangeHandler` wraps
        // the parent's branch named by the origin branch ID, cast to `PartitionedChipBaseBranch`.
        final IDECommitResult result = ((Repository)readField(PARENT_REPOSITORY_INDEX, transaction)).commit(commitMessage,
                checkoutSerializedTree,
                getLastCheckedOutRevisionID(),
                new PushChangeHandler((PartitionedChipBaseBranch)(((Repository)readField(PARENT_REPOSITORY_INDEX, transaction))
                        .getBranch((UUID)readField(ORIGIN_BRANCH_ID_INDEX, transaction)))));
        // On failure the origin stays unchanged and the failed result is returned as it is.
        if (result.wasSuccessful()) {
            final RevisionID commitRevisionID = result.getCommitRevision();
            writeField(commitRevisionID.getBranchID(), ORIGIN_BRANCH_ID_INDEX, transaction);
            writeField(commitRevisionID.getRevisionNumber(), ORIGIN_REVISION_NUMBER_INDEX, transaction);
            //update revision information
            final IDECheckout baseCheckout =
                    ((Repository)readField(PARENT_REPOSITORY_INDEX, transaction)).getCheckout(commitRevisionID, checkoutModules);
            final Map<UUID,Integer> localRevisionMap = baseCheckout.getSerializedTree().getLocalRevisionMap();
            assert localRevisionMap != null;
            final RepositoryBranch branch = getBranch(getID());
            branch.updateRevisionInformation(localRevisionMap);
        }
        return result;
    }

    /**
     * Lets callers choose, per module, how incoming parent changes are merged. The four-argument
     * `update` uses `SimpleOverridingUpdateStrategy`.
     */
    public interface UpdateStrategyCreator {
        UpdateStrategy create(Module module, UpdateChangeHandler<Module> updateChangeHandler);
    }

    public IDECommitResult update(final RevisionID ideRevisionID,
            final Collection<ModuleContainer> modules,
            final VarChar commitMessage,
            final boolean closeBranch) {
        return update(SimpleOverridingUpdateStrategy::new, ideRevisionID, modules, commitMessage, closeBranch);
    }

    /**
     * Moves the branch to `ideRevisionID` of the parent and to the given module set.
     */
    public IDECommitResult update(final UpdateStrategyCreator updateStrategyCreator,
            final RevisionID ideRevisionID,
            final Collection<ModuleContainer> modules,
            final VarChar commitMessage,
            final boolean closeBranch) {
        final Transaction transaction = Transaction.current();
        // Only revision numbers are compared, not branch IDs. For example, with origin revision 5,
        // a request for revision 5 or 4 is refused as unnecessary unless a module is new or
        // becomes writable. A request for 6 always proceeds.
        if (ideRevisionID.getRevisionNumber().intValue() <= ((Int32)readField(ORIGIN_REVISION_NUMBER_INDEX, transaction)).intValue() &&
                !hasNewOrChangedModules(getModules(getHeadRevisionID()), modules)) {
            return new IDECommitResult(UIText.DE("Der Branch ist aktuell, kein Update ist n\u00f6tig!"),
                    IDECommitResult.ErrorCode.UNNECESSARY_UPDATE);
        }
        final Collection moduleDependencies =
                ((Repository)readField(PARENT_REPOSITORY_INDEX, transaction)).getModuleDependencies(ideRevisionID);
        // Checks out the dependency closure of the requested modules, so modules they depend on
        // come along even if they were not asked for.
        ModuleDependencySet dependencySet = new ModuleDependencySet(moduleDependencies, modules);
        final IDECheckout checkout =
                ((Repository)readField(PARENT_REPOSITORY_INDEX, transaction)).getCheckout(ideRevisionID, dependencySet.getClosure());
        final RepositoryBranch branch = getBranch(getID());
        // The old origin revision number is passed in, so the branch can tell which parent changes
        // are new since its last base.
        final IDECommitResult result = branch.updateBranch(updateStrategyCreator,
                ((Int32)readField(ORIGIN_REVISION_NUMBER_INDEX, transaction)).intValue(), commitMessage,
                checkout.getSerializedTree(), closeBranch);
        if (result.wasSuccessful()) {
            // The origin moves only on success, and the owner is notified through
            // `masterBranchChanged`.
            writeField(ideRevisionID.getBranchID(), ORIGIN_BRANCH_ID_INDEX, transaction);
            writeField(ideRevisionID.getRevisionNumber(), ORIGIN_REVISION_NUMBER_INDEX, transaction);
            getOwner().masterBranchChanged();
        }
        return result;
    }

    public RevisionID getOriginRevisionID() {
        final Transaction transaction = Transaction.current();
        return new RevisionID((UUID)readField(ORIGIN_BRANCH_ID_INDEX, transaction),
                (Int32)readField(ORIGIN_REVISION_NUMBER_INDEX, transaction));
    }

    @Override
    public LNElement createXMLElement(final String rootName) {
        final Transaction transaction = Transaction.current();
        final LNElement element = super.createXMLElement(rootName);
        final LNElement parentRepositoryElement = new LNElement("ParentRepository");
        parentRepositoryElement.setAttribute("elementID",
                ((Repository)readField(PARENT_REPOSITORY_INDEX, transaction)).getID().encode());
        parentRepositoryElement.setAttribute("originBranch",
                ((UUID)readField(ORIGIN_BRANCH_ID_INDEX, transaction)).encode());
        parentRepositoryElement.setAttribute("originRevision",
                ((Int32)readField(ORIGIN_REVISION_NUMBER_INDEX, transaction)).encode());
        element.addChild(parentRepositoryElement);
        return element;
    }

    //Methods
    private boolean hasNewOrChangedModules(final Collection<ModuleContainer> currentModules,
            final Collection<ModuleContainer> moduleToSet) {
        final Map<UUID,ModuleContainer> currentModulesMap = currentModules.stream().collect(Collectors.toMap(
                ModuleContainer::getId, (m) -> m));
        for (final ModuleContainer moduleToSetContainer : moduleToSet) {
            if (!currentModulesMap.containsKey(moduleToSetContainer.getId()) ||
                    (currentModulesMap.get(moduleToSetContainer.getId()).isReadOnly().isTrue() &&
                    moduleToSetContainer.isReadOnly().isFalse())) {
                return true;
            }
        }
        return false;
    }

    protected Repository getParentRepository() {
        final Transaction transaction = Transaction.current();
        return (Repository)readField(PARENT_REPOSITORY_INDEX, transaction);
    }

    @Override
    public Object _ln_getFieldValue(final int index) {
        // Indices 0 to 2 belong to the super class. This class's fields follow at 3 to 5, matching
        // the `+ 3` in `readField`/`writeField` and the total of 6 reported by
        // `_ln_getFieldCount`.
        if (index < 3) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 3) {
            case 0:
                return originBranchID;
            case 1:
                return originRevisionNumber;
            case 2:
                return parentRepository;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public void _ln_setFieldValue(final int index, final Object value) {
        if (index < 3) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - 3) {
            case 0:
                originBranchID = (UUID)value;
                return;
            case 1:
                originRevisionNumber = (Int32)value;
                return;
            case 2:
                parentRepository = (Repository)value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 6;
    }

    @Override
    public String _ln_getFieldName(final int index) {
        if (index < 3) {
            return super._ln_getFieldName(index);
        }
        switch (index - 3) {
            case 0:
                return "originBranchID";
            case 1:
                return "originRevisionNumber";
            case 2:
                return "parentRepository";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(final int index) {
        // None of the three own fields is swapped, so all are read through the change manager, not
        // swap data.
        if (index < 3) {
            return super._ln_isSwappedField(index);
        }
        switch (index - 3) {
            case 0:
            case 1:
            case 2:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    // persistent field access through the change manager of the transaction
    private Object readField(final int index, final Transaction transaction) {
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 3, transaction);
    }

    private void writeField(final Object value, final int index, final Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 3, value, transaction);
    }

    /**
     * Swap offsets use the super class's field count at runtime, where the plain accessors use the
     * fixed offset 3.
     */
    private Object readSwapField(final int index, final Transaction transaction) {
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(final Object value, final int index, final Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data)value);
    }
}
