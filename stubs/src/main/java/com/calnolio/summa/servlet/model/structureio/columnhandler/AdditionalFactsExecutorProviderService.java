// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.util.Map;

/** A plug-in's facts executors, by process name. */
public interface AdditionalFactsExecutorProviderService {

    Map<String, FactsExecutorManager.AdditionalDeleteFactsExecutor> getDeleteExecutor();

    Map<String, FactsExecutorManager.AdditionalWriteFactsExecutor> getWriteExecutor();

    Map<String, FactsExecutorManager.AdditionalChangeFactsExecutor> getChangeExecutor();

    Map<String, FactsExecutorManager.AdditionalReadFactsExecutor> getReadExecutors();
}
