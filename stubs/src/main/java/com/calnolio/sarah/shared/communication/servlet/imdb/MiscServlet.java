// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;

@Servlet(3)
public interface MiscServlet {

    @Read
    @MethodKey(301)
    IdentifiableView readIdentifiableView(long oid) throws ServerAccessException;

    /** The download key of a file stored in the model. */
    @Read
    @MethodKey(302)
    String readDownloadKey(String modelFileName, String originalFileName, long originalFileSize) throws ServerAccessException;
}
