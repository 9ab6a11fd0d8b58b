/*
 * Notification that a document changed, tagged with one of three update types. schedule sends
 * OTHER, scheduleDataEditedEvent sends DATA with a caller-supplied change container, and
 * scheduleStateEditedEvent sends STATE with a new document state. When no container is given, the
 * constructor builds one from the current transaction id, the user's name and the state. The
 * update operation then carries the document view, the type and the container.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.notification.ModelEditEvent;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentChangedUpdateOperation;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentChangesContainer;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.summa.shared.SummaKeys;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import java.util.Objects;

import ln.base_data.text.Name;
import ln.imdb.txn.Transaction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstanceDocumentEditedEvent extends ModelEditEvent implements InstanceDocumentModelEvent {

    private final AbstractInstanceDocument document;
    /**
     * Set only by the three schedule methods, so it is always OTHER, DATA or STATE.
     */
    private final InstanceDocumentChangedUpdateOperation.InstanceDocumentUpdateType updateType;

    /**
     * The constructor fills this whenever the caller passes null, so equals and hashCode can use
     * it without a null check.
     */
    @NotNull
    private final InstanceDocumentChangesContainer changesContainer;

    private InstanceDocumentEditedEvent(AbstractInstanceDocument document,
                                        InstanceDocumentChangedUpdateOperation.InstanceDocumentUpdateType updateType,
                                        @Nullable InstanceDocumentChangesContainer changesContainer,
                                        @Nullable SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState state) {
        super(NOTIFICATION_KEY, document);
        this.document = document;
        this.updateType = updateType;

        // Read even when a container is supplied, although only the fallback branch uses it.
        User user = UserModel.currentUser();

        // A null container gets a fresh one. For example, schedule(doc) in transaction 42 with no
        // user yields a container holding 42, Name.NIL and a null state.
        this.changesContainer = changesContainer == null ? new InstanceDocumentChangesContainer(
                Transaction.current().getId(),
                user == null ? Name.NIL : user.getName(),
                state) : changesContainer;
    }

    /**
     * Carries neither change details nor a state, so the container holds only the transaction and
     * user.
     */
    public static void schedule(AbstractInstanceDocument document) {
        NotificationHandler.current()
                .schedule(new InstanceDocumentEditedEvent(document,
                        InstanceDocumentChangedUpdateOperation.InstanceDocumentUpdateType.OTHER,
                        null,
                        null));
    }

    /**
     * The caller's container is used as is, so its transaction and user are whatever the caller
     * put there.
     */
    public static void scheduleDataEditedEvent(AbstractInstanceDocument document, InstanceDocumentChangesContainer changesContainer) {
        NotificationHandler.current()
                .schedule(new InstanceDocumentEditedEvent(document,
                        InstanceDocumentChangedUpdateOperation.InstanceDocumentUpdateType.DATA, changesContainer, null));
    }

    /**
     * The state travels only inside the container built in the constructor, because no container
     * is passed here.
     */
    public static void scheduleStateEditedEvent(AbstractInstanceDocument document,
                                                SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState state) {
        NotificationHandler.current()
                .schedule(new InstanceDocumentEditedEvent(document,
                        InstanceDocumentChangedUpdateOperation.InstanceDocumentUpdateType.STATE, null, state));
    }

    @Override
    public AbstractDataModelUpdate.UpdateOperation createUpdateOperation() {
        return new InstanceDocumentChangedUpdateOperation(document.createIdentifiableView(), updateType, changesContainer);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check keeps the later cast safe and stops subclasses from comparing
        // equal.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        InstanceDocumentEditedEvent that = (InstanceDocumentEditedEvent) o;
        // Two edits of the same document in one transaction are equal only if both the type and
        // the container match.
        return document.equals(that.document) &&
               updateType == that.updateType &&
               changesContainer.equals(that.changesContainer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), document, updateType, changesContainer);
    }
}
