/*
 * Supplies instance document data models. Each request gets an InstanceDocumentModelAccess that
 * keeps the request parameter, builds an InstanceDocumentDataModel from it and passes itself in as
 * the model's initializer. The model therefore reads collections, tree OIDs, documents and
 * folders, and workspace types back through this access. Change events arrive under the single
 * InstanceDocumentModelEvent key, and each event supplies its own update operation.
 */
package com.calnolio.lib.grouprep1_servlet.generators;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.notification.ModelEvent;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.identifiable.shared.notification.NotificationKey;
import com.calnolio.lib.grouprep1_imdb.AbstractTaxonomyElement;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_imdb.TaxonomyManager;
import com.calnolio.lib.grouprep1_imdb.events.InstanceDocumentModelEvent;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyWorkspaceType;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModel;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModelUpdate;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractDelegatingDataModelGenerator;
import com.calnolio.sarah.servlet.communication.imdb.datamodel.AbstractModelAccessDMG;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;
import com.calnolio.summa.database.model.SummaRoot;

import java.util.Iterator;

import ln.base_data.identifier.OID;
import ln.base_util.IteratorUtil;

public class InstanceDocumentDelegatingDataModelGeneratorImpl extends
		AbstractDelegatingDataModelGenerator<AbstractModelAccessDMG<InstanceDocumentDataModel>> implements
		InstanceDocumentDelegatingDataModelGenerator
{
	/**
	 * Acts as both model generator and initializer. The initializer methods resolve the collection
	 * by OID through IdentifiableManager on every call.
	 */
	private static class InstanceDocumentModelAccess extends AbstractModelAccessDMG<InstanceDocumentDataModel> implements
			InstanceDocumentDataModel.InstanceDocumentDataModelInitializer
	{
		private final DataModelGeneratorParameter parameter;

		private InstanceDocumentModelAccess(DataModelGeneratorParameter parameter)
		{
			this.parameter = parameter;
		}

		@Override
		public void modelChanged(ModelEvent event)
		{
			// The cast requires every event delivered here to be an InstanceDocumentModelEvent.
			// The event, not this class, decides what the update operation contains.
			addUpdateOperation(((InstanceDocumentModelEvent) event).createUpdateOperation(), event.getEventCallback());
		}

		@Override
		public Iterator<IdentifiableView> getInstanceDocumentCollections()
		{
			// Lists every collection in the index, with no workspace filter.
			return toIdentifiableViews(SummaRoot.current().getSubModelRoot(TaxonomyManager.class)
					.getInstanceDocumentCollectionIndex()
					.getAllElements());
		}

		@Override
		public OID getTreeOID(long idocCollectionOID)
		{
			// The identifiable found for the OID is cast to InstanceDocumentCollection, so an OID
			// of another type fails with ClassCastException. The next two methods repeat the same
			// lookup and cast.
			return OID.valueOf(((InstanceDocumentCollection) IdentifiableManager.current().getIdentifiableThrowRuntimeException(idocCollectionOID)).getTreeOID());
		}

		@Override
		public Iterator<IdentifiableView> getInstanceDocumentsAndFolders(long idocCollectionOID)
		{
			return toIdentifiableViews(((InstanceDocumentCollection) IdentifiableManager.current().getIdentifiableThrowRuntimeException(idocCollectionOID)).getInstanceDocumentsAndFoldersIterator());
		}

		@Override
		public TaxonomyWorkspaceType getTaxonomyWorkspaceType(long idocCollectionOID)
		{
			return ((InstanceDocumentCollection) IdentifiableManager.current().getIdentifiableThrowRuntimeException(idocCollectionOID)).getWorkspaceType();
		}

		@Override
		protected NotificationKey[] getNotificationKeys()
		{
			// One static key shared by all instances, unlike the per-object keys of the other
			// generators. Events are therefore not filtered by object id here.
			return new NotificationKey[] { InstanceDocumentModelEvent.NOTIFICATION_KEY };
		}

		@Override
		protected AbstractDataModelUpdate createDataModelUpdate(DataModelGeneratorParameter parameter)
		{
			return new InstanceDocumentDataModelUpdate(parameter);
		}

		@Override
		protected InstanceDocumentDataModel generateDataModel()
		{
			return new InstanceDocumentDataModel(parameter, this);
		}

		// Lazily maps taxonomy elements to their identifiable views
		private Iterator<IdentifiableView> toIdentifiableViews(Iterator<? extends AbstractTaxonomyElement> iterator)
		{
			// The raw Iterator cast lets an iterator of any AbstractTaxonomyElement subtype fit
			// the wrapper's fixed element type. unwrap builds a new view for each element.
			return new IteratorUtil.UnwrapIterator<IdentifiableView, AbstractTaxonomyElement>((Iterator) iterator)
			{
				@Override
				public IdentifiableView unwrap(AbstractTaxonomyElement element)
				{
					return element.createIdentifiableView();
				}
			};
		}
	}

	@Override
    protected InstanceDocumentModelAccess createDataModelGenerator(DataModelGeneratorParameter parameter) {
		return new InstanceDocumentModelAccess(parameter);
	}
}
