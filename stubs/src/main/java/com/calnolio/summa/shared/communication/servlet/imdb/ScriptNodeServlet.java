// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.communication.servlet.imdb;

import java.util.List;

import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.framework.annotation.ExecuteWriting;
import com.calnolio.sarah.shared.communication.framework.annotation.MethodKey;
import com.calnolio.sarah.shared.communication.framework.annotation.Read;
import com.calnolio.sarah.shared.communication.framework.annotation.Servlet;
import com.calnolio.summa.shared.etl.fsa.ScriptParameterContainer;

/** The host's servlet of script nodes. */
@Servlet(2102)
public interface ScriptNodeServlet {

    /** The values the script node gives its script's variables. */
    @Read
    @MethodKey(210201)
    List<ScriptParameterContainer> readParameterList(long scriptNodeOID) throws ServerAccessException;

    /** Keeps the script node from being changed while a run reads it. */
    @ExecuteWriting
    @MethodKey(210202)
    void createScriptNodeReadLock(long scriptNodeOID) throws ServerAccessException;

    @ExecuteWriting
    @MethodKey(210203)
    void deleteScriptNodeReadLock(long scriptNodeOID) throws ServerAccessException;
}
