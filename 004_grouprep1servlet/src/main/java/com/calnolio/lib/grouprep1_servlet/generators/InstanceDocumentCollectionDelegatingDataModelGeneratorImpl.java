/*
 * Supplies data models for a single instance document collection. createDataModelGenerator wraps
 * the request parameter in a model access that keeps only the collection's object id. The model is
 * built from that id alone, and the access listens on an object notification key for the same id.
 * Every model event becomes a InstanceDocumentCollectionUpdateOperation that carries no data and
 * is queued with the event's callback.
 */
package com.calnolio.lib.grouprep1_servlet.generators;

import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentCollectionModelEvent;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentCollectionDataModel;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentCollectionDataModelUpdate;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentCollectionUpdateOperation;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractDelegatingDataModelGenerator;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractModelAccessDMG;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;
import com.calnolio.summa.shared.communication.datamodel.InstanceDocumentCollectionDelegatingDataModelGenerator;

public class InstanceDocumentCollectionDelegatingDataModelGeneratorImpl extends AbstractDelegatingDataModelGenerator<AbstractModelAccessDMG<InstanceDocumentCollectionDataModel>> implements
        InstanceDocumentCollectionDelegatingDataModelGenerator
{
	private static final class InstanceDocumentCollectionModelAccess extends AbstractModelAccessDMG<InstanceDocumentCollectionDataModel>
	{
		/**
		 * The collection's object id, taken from the parameter. It drives both the generated model
		 * and the notification key.
		 */
		private final long objectId;

		private InstanceDocumentCollectionModelAccess(ObjectDataModelGeneratorParameter parameter)
		{
			objectId = parameter.getObjectID();
		}

		@Override
		public void modelChanged(ModelEvent event)
		{
			// This check runs only when assertions are enabled; otherwise any event type is
			// accepted.
			assert event instanceof InstanceDocumentCollectionModelEvent;

			// The update operation carries nothing from the event, so clients learn only that the
			// collection changed.
			addUpdateOperation(new InstanceDocumentCollectionUpdateOperation(), event.getEventCallback());
		}

		@Override
		protected InstanceDocumentCollectionDataModel generateDataModel()
		{
			return new InstanceDocumentCollectionDataModel(objectId);
		}

		@Override
		protected NotificationKey[] getNotificationKeys()
		{
			return new NotificationKey[]{ new ObjectNotificationKey(objectId) };
		}

		@Override
		protected AbstractDataModelUpdate createDataModelUpdate(DataModelGeneratorParameter parameter)
		{
			return new InstanceDocumentCollectionDataModelUpdate(parameter);
		}

	}

	@Override
    protected InstanceDocumentCollectionModelAccess createDataModelGenerator(DataModelGeneratorParameter parameter) {
		// Because of this cast, the framework must pass an ObjectDataModelGeneratorParameter; any
		// other parameter type fails with ClassCastException.
		return new InstanceDocumentCollectionModelAccess((ObjectDataModelGeneratorParameter) parameter);
	}

}
