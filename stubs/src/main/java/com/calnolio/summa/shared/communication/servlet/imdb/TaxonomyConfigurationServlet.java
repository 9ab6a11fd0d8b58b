// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.summa.shared.SummaKeys;

/** The host's servlet of taxonomy configurations; a plug-in implements it. */
@Servlet(2101)
public interface TaxonomyConfigurationServlet {

    @Read
    @MethodKey(210101)
    long readParentCollectionOID(long oid) throws ServerAccessException;

    @Read
    @MethodKey(210102)
    SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.TaskType readTaskType(long oid) throws ServerAccessException;

    @Read
    @MethodKey(210103)
    boolean readIsInstanceDocumentCollectionOpen(long oid) throws ServerAccessException;
}
