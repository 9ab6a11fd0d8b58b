/*
 * Supports editing of instance documents: notifying other client sessions, collecting their users'
 * email addresses, listing and taking locks on taxonomy elements, and deciding a user's view or
 * edit rights. It also stores uploaded taxonomies, document data and reconciliation chat messages.
 * Session-based methods walk every session in SessionManager and skip the caller's own. Locks go
 * through this servlet's session cast to LNFCSession. createLockForEditingReportingUnit checks
 * existing owners via readLockOwners before acquiring and records the reporting unit in
 * editingReportingUnitLockIds. deleteLockForEditingReportingUnit releases that lock, so the two
 * must be paired with the same IDs and uuid.
 */
package com.calnolio.lib.grouprep1_servlet.misc;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentDataContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatKeyContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ReconciliationChatMessageEntryContainer;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.AbstractTaxonomyElement;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentUtil;
import com.calnolio.lib.grouprep1_shared.container.InstanceDocumentPermissionContainer;
import com.calnolio.lib.grouprep1_shared.container.LockObjectContainer;
import com.calnolio.lib.grouprep1_shared.container.ZippedTaxonomy;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.TaxonomyElementUploadServlet;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.sarah.server.session.LNFCSession;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.Session;
import com.calnolio.sarah.server.session.SessionManager;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.servlet.communication.imdb.servlet.lock.LockingHandler;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.misc.SarahPermissions;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserTaskType;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.UserType;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.permission.Permission;
import ln.base_data.text.Name;
import ln.base_data.time.point.UTC;
import ln.base_util.Util;
import ln.imdb.locking.LockOwner;
import ln.imdb.util.LockingException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaxonomyElementUploadServletImpl extends AbstractIMDBServlet implements TaxonomyElementUploadServlet {

    /**
     * Holds the reporting-unit OIDs for which this object has acquired an edit lock, and lasts
     * across calls on the same instance. Being a HashSet, it stores a unit once at most. An entry
     * is added only after a successful acquire and removed after release, which lets a repeated
     * create call answer without touching the lock session.
     */
    private final Set<Long> editingReportingUnitLockIds = new HashSet<>();

    @Override
    public void executeReadingSendNotificationToAllUsers(Set<Name> recipientUserNames, @NotNull Data notification) {
        // The loop sees every session the manager holds, and the recipient set is the only filter
        // on who is notified.
        Set<Session> allSessions = SessionManager.instance().getAllSessions();

        // get current session
        Session currentSession = getSession();

        for (Session otherSession : allSessions) {
            // Only CalnoLioClientSession instances can be notified. The caller's own session is
            // skipped by reference, so the sender never receives its own notification even when
            // its user name is in recipientUserNames.
            if (otherSession instanceof CalnoLioClientSession && otherSession != currentSession) {

                // check, if supposed recipient
                if (recipientUserNames.contains(otherSession.getSessionUser().getUserName())) {
                    ((CalnoLioClientSession) otherSession).notifyClient(notification);
                }
            }
        }
    }

    @Override
    public List<String> readUserEmails(Set<Name> userNames) {
        // get all sessions of users
        Set<Session> allSessions = SessionManager.instance().getAllSessions();

        // get current session
        Session currentSession = getSession();

        // List for eMail addresses
        List<String> resultEMails = new ArrayList<>();

        // go through all user sessions
        for (Session otherSession : allSessions) {
            // This uses the same filter as the notification method. The caller's own address never
            // appears, and since results go into a List, a user with several other sessions
            // contributes the address once per session. Null or empty addresses are dropped.
            if (otherSession instanceof CalnoLioClientSession && otherSession != currentSession) {
                // check, if supposed recipient
                if (userNames.contains(otherSession.getSessionUser().getUserName())) {
                    // get eMail address
                    String eMailAddress = otherSession.getSessionUser().getEmail();
                    //check if eMail adress is not empty or null..
                    if (eMailAddress != null && !eMailAddress.isEmpty()) {
                        // Add eMail adress to the list
                        resultEMails.add(eMailAddress);
                    }
                }
            }
        }
        return resultEMails;
    }

    @Override
    public List<LockObjectContainer> readLockOwners(long objectOID) {
        List<LockObjectContainer> ret = new ArrayList<>();

        // An unknown objectOID surfaces as an unchecked exception from
        // getIdentifiableThrowRuntimeException, not as an empty list.
        Identifiable obj = IdentifiableManager.current().getIdentifiableThrowRuntimeException(objectOID);
        // Owners come from this servlet's LNFCSession. Each non-null owner becomes exactly one
        // container, and null owners are skipped.
        Set<LockOwner> lockOwners = getLockSession().getLockOwners(obj);
        lockOwners.forEach(owner -> {
            if (owner != null) {
                Name nameData = owner.getNameData();
                String identifier = owner.getIdentifier();
                boolean isExclusive = owner.isExclusive();
                if (identifier != null) {
                    // The lock type is the identifier text before the first ';', or the whole
                    // identifier when it has no ';'. Example: "EDIT_DATA;x" gives "EDIT_DATA",
                    // which valueOf maps to that constant if LockType declares it.
                    String lockType = identifier.split(String.valueOf(';'))[0];
                    SummaKeys.Constants.LockType parsedLockType;
                    try {
                        parsedLockType = SummaKeys.Constants.LockType.valueOf(lockType);
                    } catch (IllegalArgumentException e) {
                        // valueOf matches constant names exactly, so an unknown prefix such as
                        // "foo" falls back to USER. That is the same type used when an owner has
                        // no identifier at all.
                        parsedLockType = SummaKeys.Constants.LockType.USER;
                    }
                    // objectOID is stored in every container, so each entry refers to the queried
                    // element, not to the owner.
                    ret.add(new LockObjectContainer(nameData, parsedLockType, isExclusive, objectOID));
                } else {
                    ret.add(new LockObjectContainer(nameData, SummaKeys.Constants.LockType.USER, isExclusive, objectOID));
                }
            }
        });

        return ret;
    }

    @Override
    public long readCurrentUser() {

        // readPermissionContainer takes this OID as the user whose task roles are checked.
        User user = SessionManager.currentSession().getSessionUser();

        return user.getObjectID();
    }

    @Override
    public @NotNull InstanceDocumentPermissionContainer readPermissionContainer(long userOID, long instanceDocumentOID) {

        // Rights are ranked from strongest to weakest. The editing tree permission or COLLECT
        // editorship gives EDIT_AND_SHOW. Any of the other five task roles, or the show-only tree
        // permission, gives SHOW, and otherwise NONE. Example: a user who is only APPROVE watcher
        // and lacks both tree permissions gets SHOW.
        AbstractInstanceDocument instanceDocument = IdentifiableManager.current().getIdentifiableThrowRuntimeException(instanceDocumentOID);

        long sessionUserOID = readCurrentUser();

        // Both permissions target the document's tree and differ only in the boolean flag. The
        // true variant alone decides EDIT_AND_SHOW, and the false variant counts only toward SHOW.
        Permission required4EditingORShowing = SarahPermissions.TreePermissions.create(instanceDocument.getTreeOID(), true);
        Permission required4ShowingOnly = SarahPermissions.TreePermissions.create(instanceDocument.getTreeOID(), false);

        // check the tree permission that allows editing
        if (com.calnolio.permission.SecurityManager.current().hasPermission(required4EditingORShowing)) {
            return new InstanceDocumentPermissionContainer(InstanceDocumentPermissionContainer.PermissionMode.EDIT_AND_SHOW);
        }

        // check if current user is editor of COLLECT task of given instance document
        boolean currentUserIsEditorCollect = containsUserId(sessionUserOID, instanceDocument
                .getUsers(UserTaskType.COLLECT, UserType.EDITOR));
        if (currentUserIsEditorCollect) {
            return new InstanceDocumentPermissionContainer(InstanceDocumentPermissionContainer.PermissionMode.EDIT_AND_SHOW);
        }

        // check if current user is watcher of COLLECT task of given instance document
        boolean currentUserIsWatcherCollect = containsUserId(sessionUserOID, instanceDocument
                .getUsers(UserTaskType.COLLECT, UserType.WATCHER));

        // check if current user is editor of APPROVE task of given instance document
        boolean currentUserIsEditorApprove = containsUserId(sessionUserOID, instanceDocument
                .getUsers(UserTaskType.APPROVE, UserType.EDITOR));

        // check if current user is watcher of APPROVE task of given instance document
        boolean currentUserIsWatcherApprove = containsUserId(sessionUserOID, instanceDocument
                .getUsers(UserTaskType.APPROVE, UserType.WATCHER));

        // check if current user is editor of SEND task of given instance document
        boolean currentUserIsEditorSend = containsUserId(sessionUserOID, instanceDocument
                .getUsers(UserTaskType.SEND, UserType.EDITOR));

        // check if current user is watcher of SEND task of given instance document
        boolean currentUserIsWatcherSend = containsUserId(sessionUserOID, instanceDocument
                .getUsers(UserTaskType.SEND, UserType.WATCHER));

        // check if user can show edited instance document
        if (currentUserIsWatcherCollect ||
                currentUserIsEditorApprove ||
                currentUserIsWatcherApprove ||
                currentUserIsEditorSend ||
                currentUserIsWatcherSend ||
                com.calnolio.permission.SecurityManager.current().hasPermission(required4ShowingOnly)) {
            return new InstanceDocumentPermissionContainer(InstanceDocumentPermissionContainer.PermissionMode.SHOW);
        } else {
            return new InstanceDocumentPermissionContainer(InstanceDocumentPermissionContainer.PermissionMode.NONE);
        }

    }


    @Override
    public void executeWritingUploadTaxonomyElementFile(long instanceDocumentCollectionId, @NotNull ZippedTaxonomy zippedTaxonomy) throws ServerAccessException {

        // The ID must name an InstanceDocumentCollection. The element is fetched as
        // AbstractTaxonomyElement and then cast, so another element type fails with a
        // ClassCastException.
        AbstractTaxonomyElement ate = IdentifiableManager.current().getIdentifiableThrowRuntimeException(instanceDocumentCollectionId);

        InstanceDocumentCollection instanceDocumentCollection = (InstanceDocumentCollection) ate;

        instanceDocumentCollection.uploadTaxonomy(zippedTaxonomy, false);

    }

    @Override
    public void executeWritingSaveInstanceDocumentData(long instanceDocumentId,
                                                       @NotNull InstanceDocumentDataContainer instanceDocumentDataContainer,
                                                       boolean resetReconciliationChat) throws ServerAccessException {

        AbstractInstanceDocument instanceDocument = IdentifiableManager.current().getIdentifiableThrowRuntimeException(instanceDocumentId);

        // The parent collection supplies the taxonomy and its dependency cache. The getOrLoad
        // calls load them if needed before toPersistent writes the container into the document.
        InstanceDocumentCollection parentCollection = InstanceDocumentUtil.getParentCollection(instanceDocument);

        // The update type is always CACHE_AND_SINGLE_TASK from this servlet, while
        // resetReconciliationChat is passed through from the caller unchanged.
        instanceDocument.toPersistent(parentCollection, parentCollection.getOrLoadTaxonomy(),
                parentCollection.getOrLoadTaxonomyDependencyCache(), instanceDocumentDataContainer, resetReconciliationChat,
                AbstractInstanceDocument.UpdateType.CACHE_AND_SINGLE_TASK);
    }

    @Override
    public List<ReconciliationChatMessageEntryContainer> readChatHistory(long instanceDocumentOID,
                                                                         ReconciliationChatKeyContainer reconciliationChatKeyContainer) {

        AbstractInstanceDocument abstractInstanceDocument = IdentifiableManager.current().getIdentifiableThrowRuntimeException(instanceDocumentOID);

        // History is read from the parent collection with the given key, so the document serves
        // only to locate that parent.
        InstanceDocumentCollection parent = InstanceDocumentUtil.getParentCollection(abstractInstanceDocument);

        List<ReconciliationChatMessageEntryContainer> chatHistory = parent.getChatHistory(reconciliationChatKeyContainer);

        return chatHistory;
    }

    @Override
    public void executeWritingSaveReconciliationChatData(long instanceDocumentId,
                                                         ReconciliationChatKeyContainer reconciliationChatKeyContainer,
                                                         MediaDocument chatMediaDocument) {

        // The document is loaded before the user check, so an unknown ID throws even when there is
        // no current user.
        AbstractInstanceDocument instanceDocument = IdentifiableManager.current().getIdentifiableThrowRuntimeException(instanceDocumentId);

        ReconciliationChatMessageEntryContainer messageEntry;

        User user = UserModel.currentUser();

        // Without a current user nothing is saved, and the call returns without error.
        if (user != null) {

            // The document ID itself becomes the first value of the new entry.
            long documentIsRead = instanceDocumentId;
            // currentUserIsReadReconciliationChat is true unless the current user is an editor of the COLLECT task.
            boolean currentUserIsReadReconciliationChat = false;

            // The read flag is the negation of COLLECT editorship. A message written by a COLLECT
            // editor is stored as unread, and a message from anyone else as read.
            boolean currentUserIsEditorCollect = containsUserId(user.getObjectID(),
                    instanceDocument.getUsers(UserTaskType.COLLECT, UserType.EDITOR));

            if (!currentUserIsEditorCollect) {
                currentUserIsReadReconciliationChat = true;
            }

            // create a new chatMessageEntry that may persists in instanceDocumentCollection
            messageEntry = new ReconciliationChatMessageEntryContainer(documentIsRead, UTC.now(), user.getName(), chatMediaDocument, currentUserIsReadReconciliationChat);

            // The entry carries the document ID, the current UTC time, the user's name, the media
            // document and the read flag, and the document stores it under the given chat key.
            instanceDocument.saveReconciliationChatData(reconciliationChatKeyContainer, messageEntry);
        }

    }

    @Override
    public void executeWritingSaveReconciliationChatIsRead(long instanceDocumentId,
                                                           ReconciliationChatKeyContainer reconciliationChatKeyContainer) {

        User user = UserModel.currentUser();
        // Marking as read also requires a current user, and without one the document is not even
        // loaded.
        if (user != null) {

            AbstractInstanceDocument instanceDocument = IdentifiableManager.current().getIdentifiableThrowRuntimeException(instanceDocumentId);

            // only remove unreadMessages if the user is a editor of COLLECT
            if (containsUserId(user.getObjectID(),
                    instanceDocument.getUsers(UserTaskType.COLLECT, UserType.EDITOR))) {
                // The role tested here is the same one that makes
                // executeWritingSaveReconciliationChatData store a new message as unread.
                instanceDocument.removeUnreadReconciliationChat(reconciliationChatKeyContainer);
            }
        }
    }

    @Override
    public @Nullable LockObjectContainer createLockForEditingReportingUnit(long reportingUnitOID, long taxonomyElementOID,
                                                                           String uuid) throws ServerAccessException {
        // The set is keyed by reportingUnitOID, while the lock itself is taken on
        // taxonomyElementOID. A repeat request for the same unit therefore takes the early branch
        // even with a different element or uuid, and gets a non-exclusive EDIT_DATA container
        // named after the caller.
        if (!editingReportingUnitLockIds.contains(reportingUnitOID)) {
            LockObjectContainer blockingLockContainer = findOrAcquireLock(taxonomyElementOID, uuid);
            // A null result means the lock was acquired, and only then is the unit recorded. A
            // blocked attempt leaves the set unchanged, so the caller can retry later.
            if (blockingLockContainer == null) {
                editingReportingUnitLockIds.add(reportingUnitOID);
            }
            // Returns null on success, or the first exclusive lock found on the element, which the
            // caller can report as the blocker.
            return blockingLockContainer;
        } else {
            // a lock of this type is already established
            return new LockObjectContainer(Name.valueOf(getUserName()), SummaKeys.Constants.LockType.EDIT_DATA, false, reportingUnitOID);
        }
    }

    @Override
    public void deleteLockForEditingReportingUnit(long reportingUnitOID, long taxonomyElementOID,
                                                  String uuid) throws ServerAccessException {
        try {
            // The owner is rebuilt from the caller's user name and uuid exactly as in
            // findOrAcquireLock, so the uuid must match the one used at creation for the same
            // owner to be released.
            LockingHandler.releaseLockOn(taxonomyElementOID, this.getLockSession(),
                    LockOwner.createSharedIdentifierLockOwner(this.getUserName(), uuid));
            // The unit leaves the set only after releaseLockOn returns. If the release throws, the
            // unit stays recorded, and later create calls for it keep taking the early branch.
            editingReportingUnitLockIds.remove(reportingUnitOID);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    // Helper methods

    /**
     * Iterates over existing locks of the taxonomy element with the provided oid. Returns the first exclusive lock that
     * is encountered. If no exclusive lock exists, the method locks the element and returns NULL.
     *
     * @param taxonomyElementOID element to be locked
     * @param uuid               uuid for the lock
     * @return <em>NULL</em> if the element has been locked or the first exclusive <em>LockObjectContainer</em>, if it existed
     * @throws ServerAccessException if the element cannot be found or locked
     */
    private LockObjectContainer findOrAcquireLock(long taxonomyElementOID, String uuid) throws ServerAccessException {

        try {
            // check if a lock of this type exists.
            List<LockObjectContainer> locks = readLockOwners(taxonomyElementOID);
            for (LockObjectContainer lock : locks) {
                if (lock.isExclusive()) {
                    // object already is exclusively locked.
                    return lock;
                }

            }
            // there was no lock of this type
            LockingHandler.acquireLockOn(taxonomyElementOID, this.getLockSession(),
                    LockOwner.createSharedIdentifierLockOwner(this.getUserName(), uuid));
            // null tells createLockForEditingReportingUnit that the acquire succeeded. A failing
            // acquire throws instead and never reaches this line.
            return null;
        } catch (IdentifiableNotFoundException | LockingException e) {
            throw new ServerAccessException(e);
        }
    }


    private LNFCSession getLockSession() {
        // getSession() must return an LNFCSession, otherwise this cast fails with a
        // ClassCastException in every lock method.
        return (LNFCSession) getSession();
    }


    private boolean containsUserId(long userOID, Set<User> userUsers) {

        for (User user : userUsers) {
            // Each user's object ID is compared with userOID via Util.equals, stopping at the
            // first match. An empty set gives false, which counts as not holding the role.
            if (Util.equals(user.getObjectID(), userOID)) {
                return true;
            }
        }

        return false;
    }
}
