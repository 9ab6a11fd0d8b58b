/*
 * Supplies iterators over the element users of accounting areas and of scripts by fetching the
 * TaxonomyManager sub-model from the current SummaRoot and listing elements of one type across its
 * collections.
 */
package com.calnolio.lib.grouprep1_imdb;

import com.calnolio.identifiable.database.model.util.usage.ElementUser;
import com.calnolio.summa.database.model.SummaRoot;
import com.calnolio.summa.database.model.fi.fi_conso2.accountingarea_module.businesslogic.ElementUserProviderService;

import java.util.Iterator;

/**
 * 
 * Implementation of {@link ElementUserProviderService}.
 * 
 */
public class GroupReport1ElementUserProviderService
	implements ElementUserProviderService
{

	@Override
	public Iterator<? extends ElementUser> getAccountingAreaElementUserIterator()
	{
		TaxonomyManager taxonomyManager = (TaxonomyManager) SummaRoot.current().getSubModelRoot(TaxonomyManager.class);
		// Accounting-area users are the reference instance documents; script users, below, are the
		// instance document data sources.
		return taxonomyManager.getAllElementsInCollections(AbstractReferenceInstanceDocument.class);
	}

	@Override
	public Iterator<? extends ElementUser> getScriptElementUserIterator()
	{
		TaxonomyManager taxonomyManager = (TaxonomyManager) SummaRoot.current().getSubModelRoot(TaxonomyManager.class);
		return taxonomyManager.getAllElementsInCollections(InstanceDocumentDataSource.class);
	}

}
