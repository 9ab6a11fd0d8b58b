/*
 * Supplies reconciliation data models for one instance document, identified by the parameter's
 * object id. generateDataModel looks the document up and wraps its reconciliation container.
 * Events under the object notification key for that id become ReconciliationUpdateOperation
 * entries carrying the event document's container and the event's update type.
 */
package com.calnolio.lib.grouprep1_servlet.generators;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.events.ReconciliationModelEvent;
import com.calnolio.lib.grouprep1_shared.container.ReconciliationContainer;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationDataModel;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationDataModelUpdate;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationUpdateOperation;
import com.calnolio.sarah.database.notification.ObjectNotificationKey;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractDelegatingDataModelGenerator;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractModelAccessDMG;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.sarah.shared.misc.ObjectDataModelGeneratorParameter;

/**
 * Registered under the ReconciliationDelegatingDataModelGenerator key. Each call of
 * createDataModelGenerator yields a new access bound to one document.
 */
public class ReconciliationDelegatingDataModelGeneratorImpl extends AbstractDelegatingDataModelGenerator<AbstractModelAccessDMG<ReconciliationDataModel>> implements
		ReconciliationDelegatingDataModelGenerator
{
	private static final class ReconciliationModelAccess extends AbstractModelAccessDMG<ReconciliationDataModel>
	{
		/**
		 * The instance document's id. It is used for the lookup in generateDataModel, for the
		 * notification key and for the model itself.
		 */
		private final long objectId;

		public ReconciliationModelAccess(ObjectDataModelGeneratorParameter parameter)
		{
			objectId = parameter.getObjectID();
		}

		@Override
		protected NotificationKey[] getNotificationKeys()
		{
			return new NotificationKey[]{ new ObjectNotificationKey(objectId) };
		}

		@Override
		public void modelChanged(ModelEvent event)
		{
			// The container is read from the event's document when the event is handled, not from
			// the document looked up by objectId.
			ReconciliationContainer reconciliationContainer = ((ReconciliationModelEvent) event).getDocument().getReconciliationContainer();

			addUpdateOperation(new ReconciliationUpdateOperation(reconciliationContainer, ((ReconciliationModelEvent) event).getUpdateType()), event.getEventCallback());
		}

		@Override
		protected AbstractDataModelUpdate createDataModelUpdate(DataModelGeneratorParameter parameter)
		{
			return new ReconciliationDataModelUpdate(parameter);
		}

		@Override
		protected ReconciliationDataModel generateDataModel()
		{
			// The identifiable for objectId must be an AbstractInstanceDocument; any other type
			// fails the cast with ClassCastException.
			AbstractInstanceDocument document = (AbstractInstanceDocument) IdentifiableManager.current().getIdentifiableThrowRuntimeException(objectId);
			ReconciliationContainer reconciliationContainer = document.getReconciliationContainer();

			return new ReconciliationDataModel(reconciliationContainer, objectId);
		}
	}

	@Override
    protected ReconciliationModelAccess createDataModelGenerator(DataModelGeneratorParameter parameter) {
		// Requires an ObjectDataModelGeneratorParameter, since the cast fails for any other
		// parameter type.
		return new ReconciliationModelAccess((ObjectDataModelGeneratorParameter) parameter);
	}

}
