// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.servlet.communication.imdb.datamodel;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.datamodel.DataModel;
import com.calnolio.sarah.shared.datamodel.DataModelEvent;

/**
 * Builds one data model and keeps it up to date: the model events under its notification keys
 * become update operations, applied to the model at once (client and server share this JVM), and
 * the listeners get the update's event.
 */
public abstract class AbstractModelAccessDMG<M extends DataModel> {

    private final List<Consumer<DataModelEvent>> listeners = new CopyOnWriteArrayList<>();
    private M dataModel;

    protected abstract M generateDataModel();

    protected abstract NotificationKey[] getNotificationKeys();

    protected abstract AbstractDataModelUpdate createDataModelUpdate(DataModelGeneratorParameter parameter);

    public abstract void modelChanged(ModelEvent event);

    /** The model, built on first use. */
    public final synchronized M getDataModel() {
        if (dataModel == null) {
            dataModel = generateDataModel();
        }
        return dataModel;
    }

    public final boolean listensTo(NotificationKey key) {
        return Arrays.asList(getNotificationKeys()).contains(key);
    }

    public final void addListener(Consumer<DataModelEvent> listener) {
        listeners.add(listener);
    }

    protected void addUpdateOperation(AbstractDataModelUpdate.UpdateOperation operation, Runnable eventCallback) {
        M model = getDataModel();
        DataModelEvent event = createDataModelUpdate(model.getDataModelGeneratorParameter()).apply(model, List.of(operation));
        if (event != null) {
            listeners.forEach(l -> l.accept(event));
        }
        if (eventCallback != null) {
            eventCallback.run();
        }
    }
}
