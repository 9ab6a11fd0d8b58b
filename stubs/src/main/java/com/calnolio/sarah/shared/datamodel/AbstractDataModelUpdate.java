// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.datamodel;

import java.io.Serializable;
import java.util.List;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

/** The changes of one data model that the server sends to the client: operations applied in order, reported as one event. */
public abstract class AbstractDataModelUpdate implements Serializable {

    private final DataModelGeneratorParameter parameter;

    protected AbstractDataModelUpdate(DataModelGeneratorParameter parameter) {
        this.parameter = parameter;
    }

    /** The event to report for the events that the operations of one update produced. */
    protected abstract DataModelEvent getSingleDataModelEvent(List<DataModelEvent> events);

    /** One change of a data model. */
    public interface UpdateOperation extends Serializable {

        DataModelEvent update(DataModel dataModel);
    }

    /** Runs the operations on the model in order; their events become the update's one event, null where none came. */
    public DataModelEvent apply(DataModel dataModel, List<UpdateOperation> operations) {
        List<DataModelEvent> events = new java.util.ArrayList<>();
        for (UpdateOperation operation : operations) {
            DataModelEvent event = operation.update(dataModel);
            if (event != null) {
                events.add(event);
            }
        }
        return events.isEmpty() ? null : getSingleDataModelEvent(events);
    }
}
