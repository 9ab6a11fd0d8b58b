/*
 * Registers this module's three delegating data model generators with the server framework. Each
 * key from getGeneratorKey maps to the constructor of the matching implementation in this package,
 * and every call returns a new map.
 */
package com.calnolio.lib.grouprep1_servlet.generators;

import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.datamodel.ReconciliationDelegatingDataModelGenerator;
import com.calnolio.sarah.server.communication.framework.datamodel.ImdbAccessDataModelGenerator;
import com.calnolio.sarah.server.communication.framework.internal.AccessCreator;
import com.calnolio.sarah.server.communication.framework.service.DataModelGeneratorProviderService;
import com.calnolio.summa.shared.communication.datamodel.InstanceDocumentCollectionDelegatingDataModelGenerator;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GroupReport1DataModelGeneratorProviderService implements DataModelGeneratorProviderService
{
	@Override
	@NotNull
	public Map<Integer, AccessCreator<ImdbAccessDataModelGenerator>> getAccessCreators()
	{
		Map<Integer, AccessCreator<ImdbAccessDataModelGenerator>> creators = new HashMap<>();

		// The key is derived from the shared generator interface class, not from the
		// implementation class. Each implementation builds a per-parameter model access in its
		// createDataModelGenerator.
		creators.put(getGeneratorKey(ReconciliationDelegatingDataModelGenerator.class), ReconciliationDelegatingDataModelGeneratorImpl::new);
		creators.put(getGeneratorKey(InstanceDocumentCollectionDelegatingDataModelGenerator.class), InstanceDocumentCollectionDelegatingDataModelGeneratorImpl::new);
		creators.put(getGeneratorKey(InstanceDocumentDelegatingDataModelGenerator.class), InstanceDocumentDelegatingDataModelGeneratorImpl::new);

		return creators;
	}

}
