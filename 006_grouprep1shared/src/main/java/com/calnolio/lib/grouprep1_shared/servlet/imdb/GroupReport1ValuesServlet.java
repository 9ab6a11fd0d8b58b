/*
 * Remote servlet interface with key 1915, declaring two read operations that both look up
 * InstanceDocumentCurrency data by a document OID; errors reach the caller as
 * ServerAccessException.
 */
package com.calnolio.lib.grouprep1_shared.servlet.imdb;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.sarah.shared.communication.framework.servlet.PackagedResponseServlet;

import java.util.List;

@Servlet(1915)
public interface GroupReport1ValuesServlet extends PackagedResponseServlet {
    
    /**
     * Returns a single InstanceDocumentCurrency for the given document, under method key 1832.
     */
    @Read
    @MethodKey(1832)
    InstanceDocumentCurrency readSelectedCurrencyContainer(long documentOID) throws ServerAccessException;
    
    /**
     * Returns a list of InstanceDocumentCurrency entries for the same kind of document OID, under
     * method key 1833.
     */
    @Read
    @MethodKey(1833)
    List<InstanceDocumentCurrency> readCurrencyContainerList(long documentOID) throws ServerAccessException;
    
}
