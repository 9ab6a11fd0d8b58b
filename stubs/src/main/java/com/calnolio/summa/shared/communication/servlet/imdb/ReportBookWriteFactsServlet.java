// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;

/** Marks the IC data of a report unit as collected. */
@Servlet(1620)
public interface ReportBookWriteFactsServlet {

    @ExecuteWriting
    @MethodKey(1621)
    void executeWritingIsICDataCollected(long reportingUnitOID, boolean isICDataCollected) throws ServerAccessException;
}
