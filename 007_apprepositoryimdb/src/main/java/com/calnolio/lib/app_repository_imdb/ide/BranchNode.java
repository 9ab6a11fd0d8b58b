/*
 * Wraps a `Branch` as a node in the model tree and keeps a persistent link to the `RepositoryNode`
 * of its parent repository. It creates the branch from the parent node's repository, or restores
 * both from XML. Push and update calls are handed to the wrapped `Branch`. It listens to property
 * changes on the parent node to refresh itself, and adds the parent node to its killing vetoes.
 * The parent link sits in one transaction-managed field at absolute index 13, after the 13 fields
 * of the super class.
 */
package com.calnolio.lib.app_repository_imdb.ide;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.listener.ListenerRegistrationHelper;
import com.calnolio.identifiable.database.model.listener.PersistentListenerSubject;
import com.calnolio.identifiable.database.model.listener.PersistentNotificationKey;
import com.calnolio.identifiable.database.model.listener.PersistentPropertyChangeListener;
import com.calnolio.identifiable.database.model.listener.PropertyChangeEvent;
import com.calnolio.identifiable.server.model.XMLImportFinalizer;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lib.app_repository_imdb.chipbase.Chip;
import com.calnolio.lib.app_repository_shared.NodeIDs;
import com.calnolio.sarah.database.model.nodetype.NodeMetaInfo;
import com.calnolio.sarah.shared.misc.DPSectionJavaClassNameInfo;
import com.calnolio.summa.database.model.SummaIndexManager;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.VarChar;
import ln.base_util.IteratorUtil;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.imdb.txn.Transaction;
import ln.imdb.veto.KillingVetoableSet;
import ln.imdb.veto.KillingVetoer;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A node representing a branch of an ide repository
 */
public class BranchNode extends RepositoryNode implements
        PersistentPropertyChangeListener, KillingVetoer, DefaultObjectGraphMember {

    /**
     * Client-side detail-panel section class names, handed to `DPSectionJavaClassNameInfo.create`
     * by `getDPSectionJavaClassNames`.
     */
    private static String[] dpSectionClassNames = {"com.calnolio.lib.app_repository_client.branch.BranchDPSection"};

    //Properties
    private RepositoryNode parentRepositoryNode;

    // indices of the persistent fields, relative to the fields of the super class
    private static int PARENT_REPOSITORY_NODE_INDEX = 0;
    /**
     * `readField`/`writeField` add 13 to this offset, so the parent node lives at absolute field
     * 13 of 14.
     */
    private static int FIELD_COUNT = 1;

    // Constructors
    /**
     * creates new BranchNode and new Branch
     */
    public BranchNode(final RepositoryNode parentRepositoryNode, final RevisionID revisionID,
            final Set<ModuleContainer> modules) {
        // The super constructor receives a factory and calls it with its `RepositoryHolder`, so
        // the `Branch` is created against this node's holder and the parent node's repository.
        super((Function<RepositoryHolder, Branch>) holder -> new Branch(holder, parentRepositoryNode.getRepository(), revisionID,
                modules));
        writeField(parentRepositoryNode, PARENT_REPOSITORY_NODE_INDEX, Transaction.current());
    }

    /*
     * restores a BranchNode from XML
     */
    public BranchNode(final LNElement element) {
        super(element, (BiFunction<LNElement, RepositoryHolder, Branch>) Branch::new);
        final LNElement parentElement = element.getChild("ParentRepositoryNode");
        // Without a "ParentRepositoryNode" child, the node is restored the legacy way. The parent
        // node is found among the executable source class index elements whose repository ID
        // equals the "ParentRepository" element ID. Every element there is cast to
        // `RepositoryNode`, and the first match wins.
        if (parentElement == null) {
            final LNElement parentRepositoryElement =
                    element.getChild("ParentRepository");
            final UUID parentRepositoryID = Chip.loadElementID(parentRepositoryElement);
            XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer(() -> {
                final Transaction transaction = Transaction.current();
                writeField(IteratorUtil.buildStream(SummaIndexManager.current().getExecutableSourceClassIndex().getAllElements())
                        .map(RepositoryNode.class::cast)
                        .filter(node -> node.getRepository().getID().equals(parentRepositoryID))
                        .findFirst()
                        .orElseThrow(() -> new IllegalStateException("No parent repository node for branch node " +
                                DisplayDataFormatContextManager.toDisplayString(getNameData()) + " found (legacy mechanism)!")),
                        PARENT_REPOSITORY_NODE_INDEX, transaction);
            });
        } else {
            // In the current format, the parent node is resolved by its stored object ID once the
            // import finalizers run. A missing identifiable becomes `IllegalStateException` with
            // the branch name.
            final long parentRepositoryNodeRef = XMLUtil.getLong(parentElement, "elementID");
            XMLImportFinalizer.getGlobalXMLImportFinalizer().addFinalizer(() -> {
                final Transaction transaction = Transaction.current();
                try {
                    writeField((RepositoryNode)IdentifiableManager.current().getIdentifiable(parentRepositoryNodeRef),
                            PARENT_REPOSITORY_NODE_INDEX, transaction);
                } catch (final IdentifiableNotFoundException e) {
                    throw new IllegalStateException("No parent repository node for branch node " +
                            DisplayDataFormatContextManager.toDisplayString(getNameData()) + " found!");
                }
            });
        }
    }

    public BranchNode(final LogConstructorElement element) {
        super(element);
    }

    public BranchNode(final InstanceConstructorElement element) {
        super(element);
    }

    // Interface
    @Override
    public NodeID getNodeID() {
        return NodeIDs.BRANCH;
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return NodeMetaInfo.getNodeMetaInfo(NodeIDs.BRANCH).getSymbol();
    }

    /**
     * Adds branch-specific panel entries. "baseRevision" is the branch's origin.
     * "parentHeadRevision" is the current head of the parent branch that origin points into, so a
     * client can compare the two.
     */
    @Override
    public @NotNull Map<String,Object> getPanelData() {
        final Transaction transaction = Transaction.current();
        final Map<String,Object> result = super.getPanelData();
        result.put("key_type", UIText.DE("Branch"));
        result.put("parentRepository", ((RepositoryNode)readField(PARENT_REPOSITORY_NODE_INDEX, transaction)).getObjectID());
        result.put("parentRepositoryName", ((RepositoryNode)readField(PARENT_REPOSITORY_NODE_INDEX, transaction)).getNameData());
        result.put("baseRevision", getRepository().getOriginRevisionID());
        result.put("parentHeadRevision", getRepository().getParentRepository().getBranchHeadRevisionID(
                getRepository().getOriginRevisionID().getBranchID()));
        return result;
    }

    public IDECommitResult push(final VarChar commitMessage) {
        return getRepository().push(commitMessage);
    }

    public RevisionID getLastCheckedOutRevisionID() {
        return getRepository().getLastCheckedOutRevisionID();
    }

    /**
     * Registers this node as a listener on its parent node; `propertyChange` relies on this to
     * receive the parent's events.
     */
    @Override
    public void register(final ListenerRegistrationHelper listenerRegistrationHelper) {
        final Transaction transaction = Transaction.current();
        listenerRegistrationHelper.register((RepositoryNode)readField(PARENT_REPOSITORY_NODE_INDEX, transaction));
    }

    @Override
    public void subjectKilled(final PersistentListenerSubject subject) {
        //no op
    }

    /**
     * Events from any other owner are ignored. Only a change on the parent node schedules a model
     * edit event for this node.
     */
    @Override
    public void propertyChange(final PersistentNotificationKey key, final PropertyChangeEvent event) {
        final Transaction transaction = Transaction.current();
        if (event.getOwner().equals((RepositoryNode)readField(PARENT_REPOSITORY_NODE_INDEX, transaction))) {
            scheduleModelEditEvent();
        }
    }

    /**
     * change revision of this branch
     */
    public IDECommitResult update(final RevisionID ideRevisionID,
            final Collection<ModuleContainer> modules,
            final VarChar commitMessage,
            final boolean closeBranch) {
        return getRepository().update(ideRevisionID, modules, commitMessage, closeBranch);
    }

    /**
     * Adds the parent repository node to the veto set passed in.
     */
    @Override
    public void fillKillingVetos(final KillingVetoableSet killingVetoList) {
        final Transaction transaction = Transaction.current();
        killingVetoList.add((RepositoryNode)readField(PARENT_REPOSITORY_NODE_INDEX, transaction));
    }

    // Methods
    @Override
    protected DPSectionJavaClassNameInfo getDPSectionJavaClassNames() {
        return DPSectionJavaClassNameInfo.create(dpSectionClassNames);
    }

    /**
     * Writes the object ID of the parent node under "ParentRepositoryNode/elementID", which the
     * XML constructor's current-format path reads back.
     */
    @Override
    protected void fillXMLElement2(final LNElement result) {
        final Transaction transaction = Transaction.current();
        super.fillXMLElement2(result);
        final LNElement element = new LNElement("ParentRepositoryNode");
        element.setAttribute("elementID", XMLUtil.toString(
                ((RepositoryNode)readField(PARENT_REPOSITORY_NODE_INDEX, transaction)).getObjectID()));
        result.addChild(element);
    }

    /**
     * The cast holds because every constructor shown builds the repository as a `Branch`.
     */
    @Override
    @NotNull
    protected Branch getRepository() { return (Branch)super.getRepository(); }

    @Override
    public Object _ln_getFieldValue(final int index) {
        // Indices 0 to 12 belong to `RepositoryNode`. Index 13 is `parentRepositoryNode`, matching
        // `_ln_getFieldCount` of 14.
        if (index < 13) {
            return super._ln_getFieldValue(index);
        }
        switch (index - 13) {
            case 0:
                return parentRepositoryNode;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public void _ln_setFieldValue(final int index, final Object value) {
        if (index < 13) {
            super._ln_setFieldValue(index, value);
            return;
        }
        switch (index - 13) {
            case 0:
                parentRepositoryNode = (RepositoryNode)value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public int _ln_getFieldCount() {
        return 14;
    }

    @Override
    public String _ln_getFieldName(final int index) {
        if (index < 13) {
            return super._ln_getFieldName(index);
        }
        switch (index - 13) {
            case 0:
                return "parentRepositoryNode";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(final int index) {
        if (index < 13) {
            return super._ln_isSwappedField(index);
        }
        switch (index - 13) {
            case 0:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    // persistent field access through the change manager of the transaction
    private Object readField(final int index, final Transaction transaction) {
        return _ln_getChangeManager(transaction).getFieldValue(this, index + 13, transaction);
    }

    private void writeField(final Object value, final int index, final Transaction transaction) {
        _ln_getChangeManager(transaction).setFieldValue(this, index + 13, value, transaction);
    }

    /**
     * Swap offsets use the super class's field count at runtime, where the plain accessors use the
     * fixed offset 13.
     */
    private Object readSwapField(final int index, final Transaction transaction) {
        return transaction.readSwapData(this, index + super._ln_getFieldCount());
    }

    private void writeSwapField(final Object value, final int index, final Transaction transaction) {
        transaction.writeSwapData(this, index + super._ln_getFieldCount(), (Data)value);
    }
}
