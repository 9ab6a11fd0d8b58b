/*
 * Looks up an instance document or a collection by object ID through the current
 * IdentifiableManager and returns its currency data. A document gives its one selected currency
 * container, and a collection builds a list of containers. Both methods turn an
 * IdentifiableNotFoundException into a ServerAccessException, so callers see a single checked
 * failure type.
 */
package com.calnolio.lib.grouprep1_servlet.misc;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.lib.grouprep1_imdb.InstanceDocumentCollection;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.GroupReport1ValuesServlet;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.util.List;

public class GroupReport1ValuesServletImpl extends AbstractIMDBServlet implements GroupReport1ValuesServlet {
    
    @Override
    public InstanceDocumentCurrency readSelectedCurrencyContainer(long documentOID) throws ServerAccessException {
        try {
            // getIdentifiable's result is assigned straight to AbstractInstanceDocument, so an
            // object of another type under this ID fails at the assignment with a
            // ClassCastException rather than with the not-found exception.
            AbstractInstanceDocument doc = IdentifiableManager.current().getIdentifiable(documentOID);
            InstanceDocumentCurrency container = doc.getSelectedCurrencyContainer();

            return container;
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }

    @Override
    public List<InstanceDocumentCurrency> readCurrencyContainerList(long collectionOID) throws ServerAccessException {
        try {
            InstanceDocumentCollection idc = IdentifiableManager.current().getIdentifiable(collectionOID);
            // The list comes from the collection's own createCurrencyContainerList call and is
            // returned as is, without caching.
            return idc.createCurrencyContainerList();
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }
}
