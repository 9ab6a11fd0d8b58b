/*
 * Stores a branch's revision history as an in-memory database object and lets the branch act as a
 * chip of its own. Revisions come from the creating constructor, which may seed revision 1, or
 * from an XML element, and createXMLElement writes them back in the same shape. A commit appends a
 * revision numbered one past the head, so list order is commit order. Checkout goes through
 * createCheckoutHandler, which checks the requested revision number, builds a handler at the head
 * and lets the subclass revert it to the key. The _ln_ accessors expose the two fields by index to
 * the persistence layer.
 */
package com.calnolio.lib.app_repository_imdb.chipbase;

import com.calnolio.common.ide.RevisionContainer;
import com.calnolio.common.ide.RevisionID;
import com.calnolio.common.ide.io.IDECommitResult;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.lib.app_repository_imdb.RepositoryUtil;
import com.calnolio.lib.app_repository_imdb.revision.BulkRevision;
import com.calnolio.lib.app_repository_imdb.revision.CheckoutHandler;
import com.calnolio.lib.app_repository_imdb.revision.Revision;
import com.calnolio.lib.app_repository_imdb.revision.RevisionCheckoutKey;
import com.calnolio.user.database.model.UserModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.UTC;
import ln.base_locale.BaseLocaleManager;
import ln.imdb.Persistent;
import ln.imdb.persistent.DefaultPersistentObject;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.persistent.collections.PersistentArrayList;
import ln.imdb.persistent.collections.PersistentList;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * A branch of a chip base that keeps its revisions in commit order and also acts as a chip whose
 * ID is the branch ID. The head is always the last list element, so revision numbers must ascend
 * along the list.
 *
 * @param <T> type handled by the checkout handlers
 * @param <K> CheckoutKey type
 * @param <H> change handler type
 */
@Persistent
public abstract class AbstractChipBaseBranch<T, K extends RevisionCheckoutKey, H extends ChipBaseChangeHandler>
        extends DefaultPersistentObject implements Chip, DefaultObjectGraphMember {

    /**
     * Copies a revision's ID, comment, timestamp and user name into a container; both
     * getRevisionContainers overloads use it.
     */
    public static Function<Revision, RevisionContainer> REVISION_CONTAINER_MAPPER =
        r -> new RevisionContainer(r.getRevisionID(), r.getCommitComment(), r.getCommitTimeStamp(), r.getCommitUserName());

    private UUID branchID;
    private PersistentList<Revision> revisions;

    /**
     * With createInitialRevision set, the branch starts with revision 1, an empty bulk revision
     * credited to the current user; otherwise it starts empty and reports head 0 until the first
     * commit.
     */
    protected AbstractChipBaseBranch(boolean createInitialRevision) {
        this.revisions = new PersistentArrayList<>();
        this.branchID = DataUtils.createUUID();
        if (createInitialRevision) {
            // The message is a UI text whose placeholder is filled with the chip base name,
            // formatted with the current locale's data format context and then stored as plain
            // text.
            VarChar msg = VarChar.valueOf(UIText.textDE("Neue %1 erstellt").param("%1", Name.valueOf("Chipbase")).build()
                .format(BaseLocaleManager.getDataFormatContext()));
            Revision revision = new BulkRevision(new RevisionContainer(new RevisionID(branchID, Int32.valueOf(1)),
                msg, UTC.now(), UserModel.currentUser().getName()), Collections.emptySet());
            revisions.add(revision);
        }
    }

    /**
     * Rebuilds the branch from XML: the ID comes from the elementID attribute, and each Revision
     * child is parsed in document order, appended to the list and also put into the caller's map
     * by revision number. A repeated number replaces the earlier map entry, but both revisions
     * stay in the list.
     */
    protected AbstractChipBaseBranch(LNElement element, Map<Int32, Revision> revisions) {
        this.revisions = new PersistentArrayList<>();
        // A missing or unreadable elementID stops loading with IllegalStateException.
        this.branchID = RepositoryUtil.getDataOrElseThrow(UUID.TYPE, element, "elementID", IllegalStateException::new);
        // The double cast only adapts the raw children list and does not check each element.
        for (LNElement revElement: (List<LNElement>) (List) element.getChildren("Revision")) {
            Revision revision = createRevision(revElement);
            this.revisions.add(revision);
            revisions.put(revision.getRevisionID().getRevisionNumber(), revision);
        }
    }

    public UUID getBranchID() {
        return branchID;
    }

    /**
     * The public commit is left to subclasses; the protected commit below provides the shared step
     * that numbers and appends the revision.
     */
    public abstract IDECommitResult commit(VarChar message, T metaInfo, final H handler);

    @NotNull
    public RevisionID getHeadRevisionID() {
        // An empty branch reports revision 0, so the first commit gets 0 + 1 = 1.
        if (revisions.isEmpty()) {
            return new RevisionID(getBranchID(), Int32.valueOf(0));
        }
        // Relies on the newest revision being last in the list.
        return revisions.get(revisions.size()-1).getRevisionID();
    }

    public final List<RevisionContainer> getRevisionContainers() {
        return revisions.stream().map(REVISION_CONTAINER_MAPPER).collect(Collectors.toList());
    }

    /**
     * Keeps only revisions newer than the base: with revisions 1, 2 and 3 and base 1, it returns
     * containers for 2 and 3, and a base equal to the head gives an empty list.
     */
    public final List<RevisionContainer> getRevisionContainers(Int32 baseRevisionNumber) {
        return revisions.stream()
            .filter(r -> r.getRevisionID().getRevisionNumber().compareTo(baseRevisionNumber) > 0)
            .map(REVISION_CONTAINER_MAPPER)
            .collect(Collectors.toList());
    }

    @NotNull
    public RevisionContainer getRevisionContainer(Int32 revisionNumber) {
        // An unknown number throws IllegalStateException from getRevision.
        return getRevision(revisionNumber).createContainer();
    }

    /**
     * The chip ID is the branch ID. As a chip, the branch has no properties and no dependencies.
     */
    @Override
    @NotNull
    public UUID getChipID() {
        return getBranchID();
    }

    @Override
    public Map<String, Data> getProperties() {
        return Collections.emptyMap();
    }

    @Override
    @NotNull
    public Set<UUID> getDependencyIDs() {
        return Collections.emptySet();
    }

    /**
     * Always the head number, so values passed to the setter have no effect; an empty branch gives
     * 0.
     */
    @Override
    public int getLastModifyingRevisionID() {
        return getHeadRevisionID().getRevisionNumber().intValue();
    }

    @Override
    public void setLastModifyingRevisionID(int lastModifyingRevisionID) {
        // Intentionally left empty
    }

    /**
     * A fixed -1, which translateRevisionID in the change handler turns into NIL.
     */
    @Override
    public int getLastCheckedOutRevisionID() {
        return -1;
    }

    @Override
    public void setLastCheckedOutRevisionID(int lastCheckedOutRevisionID) {
        // nothing to do
    }

    /**
     * The next number is head + 1: head 3 gives 4, and an empty branch gives 1. The revision is
     * appended before extendedCommit runs, so the hook already sees it as the head.
     */
    protected final Revision commit(VarChar message, final ChipBaseChangeHandler handler) {
        final int commitRevisionID = getHeadRevisionID().getRevisionNumber().intValue() + 1;
        final Revision targetRevision = handler.createRevision(message, commitRevisionID);
        revisions.add(targetRevision);

        extendedCommit(handler, targetRevision);

        return targetRevision;
    }

    /**
     * Called after the new revision is in the list; by default it does nothing.
     */
    protected void extendedCommit(final ChipBaseChangeHandler handler, Revision commitRevision) {
        // no behaviour
    }

    /**
     * Linear search by number in which the first match wins; an unknown number throws instead of
     * returning null.
     */
    protected Revision getRevision(Int32 revisionNumber) {
        for (Revision revision : revisions) {
            if (revision.getRevisionID().getRevisionNumber().equals(revisionNumber)) {
                return revision;
            }
        }
        throw new IllegalStateException("revision with id " + revisionNumber.intValue() + " not found!");
    }

    /**
     * Validates first, so an unknown number fails with a user-facing error before any handler is
     * built. The handler is then built at the head and reverted back to the key's revision.
     */
    protected CheckoutHandler<T> createCheckoutHandler(K revisionKey) {
        checkRevisionNumber(revisionKey.getRevisionID().getRevisionNumber());
        CheckoutHandler<T> handler = createHeadCheckoutHandler(revisionKey);
        revertToMatchKey(handler, revisionKey);
        return handler;
    }

    protected abstract CheckoutHandler<T> createHeadCheckoutHandler(K revisionKey);

    protected abstract void revertToMatchKey(CheckoutHandler<T> checkoutHandler, K revisionKey);

    /**
     * Scans the whole list; only whether some revision matches matters. A number that matches
     * none, including 0 on an empty branch, throws IllegalUserActionException with a localized
     * message that names the number and the branch.
     */
    protected void checkRevisionNumber(Int32 baseRevisionNumber) {
        int index = -1;
        for (int i = 0; i < revisions.size(); ++i) {
            if (revisions.get(i).getRevisionID().getRevisionNumber().equals(baseRevisionNumber)) {
                index = i;
            }
        }

        if (index == -1) {
            throw new IllegalUserActionException(UIText.textGlobal("Unknown revision id %1 for branch %2")
                .param("%1", baseRevisionNumber)
                .param("%2", this.branchID)
                .build());
        }
    }

    /**
     * Writes the branch ID as elementID and one Revision child per revision in list order, which
     * is what the XML constructor reads back.
     */
    protected LNElement createXMLElement(String childName) {
        LNElement element = new LNElement(childName);
        element.setAttribute("elementID", this.branchID.encode());
        for (Revision revision : revisions) {
            element.addChild(revision.createXMLElement("Revision"));
        }
        return element;
    }

    /**
     * Only elements with a changes attribute are recognised, and they are read as bulk revisions
     * of this branch, so the branch ID must already be set, as the XML constructor ensures.
     */
    protected Revision createRevision(LNElement element) {
        if (XMLUtil.containsAttribute(element, "changes")) {
            return new BulkRevision(getBranchID(), element);
        } else {
            throw new IllegalStateException("Unknown revision element " + element.toString());
        }
    }

    /**
     * Index 0 is branchID and 1 revisions in all accessors; subclasses number their fields from 2.
     */
    @Override
    public Object _ln_getFieldValue(int index) {
        switch (index) {
            case 0:
                return branchID;
            case 1:
                return revisions;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void _ln_setFieldValue(int index, Object value) {
        switch (index) {
            case 0:
                branchID = (UUID) value;
                return;
            case 1:
                revisions = (PersistentList<Revision>) value;
                return;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * Must equal the number of indexes the other _ln_ accessors accept.
     */
    @Override
    public int _ln_getFieldCount() {
        return 2;
    }

    @Override
    public String _ln_getFieldName(int index) {
        switch (index) {
            case 0:
                return "branchID";
            case 1:
                return "revisions";
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    @Override
    public boolean _ln_isSwappedField(int index) {
        switch (index) {
            case 0:
                return false;
            case 1:
                return false;
            default:
                throw new IllegalStateException("wrong index: " + index);
        }
    }

    /**
     * These persistence constructors hand the element to the superclass and do not set the fields
     * themselves.
     */
    public AbstractChipBaseBranch(LogConstructorElement element) {
        super(element);
    }

    public AbstractChipBaseBranch(InstanceConstructorElement element) {
        super(element);
    }
}
