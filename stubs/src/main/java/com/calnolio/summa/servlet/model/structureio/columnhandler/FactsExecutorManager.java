// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.calnolio.lisa.datawrapper.data.DataType;
import com.calnolio.summa.servlet.model.structureio.read.ReadFactsHandler;
import com.calnolio.summa.servlet.web.action.ActionAccessRequest;
import com.calnolio.summa.servlet.web.action.LNActionException;

import ln.imdb.locking.LockOwner;

/** The plug-ins' facts executors of a process (a kind of facts), as the facts actions use them. */
public final class FactsExecutorManager {

    private FactsExecutorManager() {
    }

    public interface AdditionalWriteFactsExecutor {
        List<AbstractColumnHandler<? extends FactsHandler<?>>> getFactsColumnHandlerList(List<String> columnNames, String processName) throws LNActionException;
    }

    public interface AdditionalDeleteFactsExecutor {
        String calculateFieldGroupScope(Map<String, List<String>> parameters);

        List<AbstractColumnHandler<? extends FactsHandler<?>>> getFactsColumnHandlerList(String processName, List<String> columnNames, String fieldGroupScope)
                throws LNActionException;
    }

    public interface AdditionalChangeFactsExecutor {
        void changeFacts(Map<String, List<String>> parameters, boolean ignoreWarnings, InputStream insertInputStream, InputStream deleteInputStream,
                ChangeFactsExecutor factsExecutor, String encoding, String lockIdentifier, LockOwner userLock, String userName) throws LNActionException;
    }

    public interface AdditionalReadFactsExecutor {
        ReadFactsHandler createReadFactsHandler(String processName, Set<String> columnList, ActionAccessRequest actionAccessRequest) throws LNActionException;

        Map<String, DataType> createOutput(String processName, Set<String> columnList, ActionAccessRequest actionAccessRequest) throws LNActionException;
    }
}
