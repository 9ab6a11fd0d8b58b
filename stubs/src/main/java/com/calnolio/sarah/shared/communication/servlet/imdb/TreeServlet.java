// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.communication.servlet.imdb;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;

/** The host's servlet of the model trees. */
@Servlet(7)
public interface TreeServlet {

    /** The tree (workspace) the node lies in: its OID; a node outside a tree is its own tree. */
    @Read
    @MethodKey(701)
    long readTreeOID(long oid) throws ServerAccessException;
}
