// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.source.api.ScriptExecutionException;

/** Turns each input row of a pipeline step into output rows. */
public abstract class DataRowTransformer {

    private final ProcessLogger processLogger;

    protected DataRowTransformer(ProcessLogger processLogger) {
        this.processLogger = processLogger;
    }

    public abstract void init(ScriptExecutionContext context, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData);

    public abstract void transform(InputDataRow inputRow, OutputDataRow outputRow) throws ScriptExecutionException;

    public abstract void flush(OutputDataRow outputRow) throws ScriptExecutionException;

    public abstract void cleanup(Throwable abortCause) throws Exception;
}
