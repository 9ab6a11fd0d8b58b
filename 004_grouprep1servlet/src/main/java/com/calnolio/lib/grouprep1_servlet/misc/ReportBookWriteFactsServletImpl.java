/*
 * Sets the IC-data-collected flag on one instance document looked up by its object ID, and turns a
 * failed lookup into a ServerAccessException.
 * TaxonomyConfigurationServletImpl.readIsICDataCollected reads the same flag back.
 */
package com.calnolio.lib.grouprep1_servlet.misc;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lib.grouprep1_imdb.AbstractInstanceDocument;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.shared.communication.servlet.imdb.ReportBookWriteFactsServlet;

public class ReportBookWriteFactsServletImpl extends AbstractIMDBServlet implements ReportBookWriteFactsServlet {

    @Override
    public void executeWritingIsICDataCollected(long reportingUnitOID, boolean isICDataCollected) throws ServerAccessException {
        try {
            AbstractInstanceDocument objects[] = new AbstractInstanceDocument[1];
            // Only slot 0 of the one-element array is used, and the object under reportingUnitOID
            // must be an AbstractInstanceDocument for the assignment to succeed.
            objects[0] = IdentifiableManager.current().getIdentifiable(reportingUnitOID);
            objects[0].setICDataCollected(isICDataCollected);
        } catch (IdentifiableNotFoundException e) {
            throw new ServerAccessException(e);
        }
    }
}
