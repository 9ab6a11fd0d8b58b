// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.communication.servlet.plain;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;

/**
 * Deletes and imports the facts of a book from uploaded files (the upload ids; any may be null):
 * the delete files first, then the load files.
 */
@Servlet(1625)
public interface ReportBookWriteFactsPlainServlet {

    @MethodKey(1626)
    void executeDeleteAndImportFacts(long treeId, String deleteFileId, String loadFileId, String deleteTableFileId, String loadTableFileId,
            boolean isGroupReporting) throws ServerAccessException;
}
