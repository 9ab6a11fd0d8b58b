/*
 * Notification that a new document was created. It records the creating user's name and the
 * current transaction id at construction, and both are sent with the document's identifiable view
 * when the update is built.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.notification.ModelCreateEvent;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentCreatedUpdateOperation;
import com.calnolio.sarah.database.modelaccess.NotificationHandler;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.user.database.model.User;
import com.calnolio.user.database.model.UserModel;

import ln.base_data.text.Name;
import ln.imdb.txn.Transaction;

public class InstanceDocumentCreatedEvent extends ModelCreateEvent implements InstanceDocumentModelEvent {

    private final AbstractInstanceDocument document;
    private final Name userName;
    private final int transactionId;

    private InstanceDocumentCreatedEvent(AbstractInstanceDocument document) {
        super(NOTIFICATION_KEY, document);
        this.document = document;
        // The user and transaction are captured now, so the update names whoever scheduled the
        // event, even if it is built later.
        User user = UserModel.currentUser();
        // With no current user the name falls back to Name.NIL instead of failing.
        this.userName = user == null ? Name.NIL : user.getName();
        this.transactionId = Transaction.current().getId();
    }

    public static void schedule(AbstractInstanceDocument document) {
        NotificationHandler.current().schedule(new InstanceDocumentCreatedEvent(document));
    }

    @Override
    public AbstractDataModelUpdate.UpdateOperation createUpdateOperation() {
        return new InstanceDocumentCreatedUpdateOperation(document.createIdentifiableView(), transactionId, userName);
    }
}
