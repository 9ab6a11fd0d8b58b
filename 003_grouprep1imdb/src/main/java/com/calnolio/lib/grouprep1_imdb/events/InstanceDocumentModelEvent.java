/*
 * Common contract for the document and folder events in this package: they share one class-based
 * notification key and can each produce an update operation.
 */
package com.calnolio.lib.grouprep1_imdb.events;

import com.calnolio.identifiable.database.notification.ClassNotificationKey;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lib.grouprep1_imdb.AbstractTaxonomyElement;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;

public interface InstanceDocumentModelEvent {

    /**
     * Built from AbstractTaxonomyElement's class name and shared by every event that passes it to
     * super.
     */
    NotificationKey NOTIFICATION_KEY = new ClassNotificationKey(AbstractTaxonomyElement.class.getName());

    AbstractDataModelUpdate.UpdateOperation createUpdateOperation();
}
