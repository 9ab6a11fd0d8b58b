/*
 * Supplies the dashboard modules with a name lookup for instance documents: a one-entry map from
 * the instance-document key to a function that turns a numeric OID into that document's name data.
 */
package com.calnolio.lib.grouprep1_client;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.datamodel.InstanceDocumentDelegatingDataModelGenerator;
import com.calnolio.lib.grouprep1_shared.datamodel.instancedocument.InstanceDocumentDataModel;
import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.summa.shared.NameFunctionsProviderService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.LongFunction;

import ln.base_data.identifier.OID;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;

/**
 * Client class that provides the name function for InstanceDocuments to be used in the dashboard modules.
 */
public class GroupReport1NameFunctionProviderService implements NameFunctionsProviderService {

	@Override
	public Map<ExternalAccessManager.IdentifiableKey, LongFunction<NameData>> getIdentifiableNameDelegates() {
		// A fresh map is built on every call, so callers may change it without affecting later
		// calls.
		final Map<ExternalAccessManager.IdentifiableKey, LongFunction<NameData>> delegates = new HashMap<>();

		delegates.put(ExternalAccessManager.IdentifiableKey.INSTANCE_DOCUMENT_KEY, oid -> {
			// The long is wrapped as an OID and resolved through the instance-document data model
			// obtained from DataModelAccess.
			final IdentifiableView instanceDocument = ((InstanceDocumentDataModel) DataModelAccess.get(InstanceDocumentDelegatingDataModelGenerator.class)).getInstanceDocument(OID.valueOf(oid));
			// An OID with no document yields Name.NIL rather than null.
			return (instanceDocument != null) ? instanceDocument.getNameData() : Name.NIL;
		});

		return delegates;
	}
}
