// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.sections.script.etlprocesses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.summa.client.etl.fsa.ETLProcessContext;
import com.calnolio.summa.shared.etl.fsa.ETLEngineExecutionException;
import com.calnolio.summa.shared.etl.fsa.ScriptContainer;
import com.calnolio.summa.shared.etl.fsa.ScriptTableContainer;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

import ln.base_data.text.Text;
import ln.source.api.ScriptExecutionException;

/**
 * Runs scripts: each pipeline of a script (a node whose children include transformers) reads the
 * rows of its table variable (the first one in the pipeline, else the script's first) as the run's
 * data provider gives them, and hands them through its transformers in order; a transformer's
 * output rows are the next one's input.
 */
public class DefaultScriptETLProcess extends AbstractScriptETLProcess {

    private final Map<ScriptContainer, ETLProcessContext> contexts;
    private final SystemVariableType systemVariable;

    public DefaultScriptETLProcess(LinkedHashMap<ScriptContainer, ETLProcessContext> contexts, SystemVariableType systemVariable) {
        this.contexts = contexts;
        this.systemVariable = systemVariable;
    }

    public void execute(ProcessLogger logger, ScriptEngine engine) throws ETLEngineExecutionException, UserAbortedException {
        for (ETLProcessContext context : contexts.values()) {
            context.getDataProvider().initSystemVariableValue(systemVariable, true);
            ProcessLogger log = logger.logProcess(context.getName());
            Script script = context.getScriptContainer().getScript();
            List<AbstractDOMNode> pipelines = new ArrayList<>();
            script.getTreeIterator().forEachRemaining(node -> {
                if (node.getChildren().stream().anyMatch(TransformerElement.class::isInstance)) {
                    pipelines.add(node);
                }
            });
            for (AbstractDOMNode pipeline : pipelines) {
                runPipeline(script, pipeline, context, log, engine);
            }
        }
    }

    private void runPipeline(Script script, AbstractDOMNode pipeline, ETLProcessContext context, ProcessLogger log, ScriptEngine engine)
            throws ETLEngineExecutionException {
        ScriptTableElement source = pipeline.getChildByClassType(ScriptTableElement.class);
        if (source == null) {
            source = script.getAllElements(script, ScriptTableElement.class).stream().findFirst().orElse(null);
        }
        if (source == null) {
            throw new ETLEngineExecutionException("The pipeline '" + pipeline.getIdentifier() + "' has no table to read.");
        }
        ColumnMetaData columns = source.getColumnMetaData();
        List<InputDataRow> rows = new ArrayList<>();
        Serializable value = context.getDataProvider().getValue(source.getElementID());
        if (value instanceof ScriptTableContainer) {
            for (ScriptTableContainer.Row row : ((ScriptTableContainer) value).getRows()) {
                OutputDataRow input = new OutputDataRow(new DataRowMetaData(columns), r -> {
                });
                for (int i = 0; i < columns.getColumnList().size() && i < row.getValues().size(); i++) {
                    ColumnConfiguration column = columns.getColumnList().get(i);
                    input.set(column.getName(), row.getValues().get(i));
                }
                rows.add(input);
            }
        }
        log.logInfo(Text.valueOf(rows.size() + " Zeilen aus '" + source.getIdentifier() + "' gelesen"));
        for (AbstractDOMNode node : pipeline.getChildren()) {
            if (!(node instanceof TransformerElement)) {
                continue;
            }
            TransformerElement transformer = (TransformerElement) node;
            DataRowMetaData inputMetaData = new DataRowMetaData(columns);
            DataRowMetaData outputMetaData = new DataRowMetaData(transformer.getOutputMetaData());
            DataRowTransformer rowTransformer = transformer.createDataRowTransformer(log, getClass().getClassLoader());
            List<InputDataRow> output = new ArrayList<>();
            Throwable failure = null;
            try {
                rowTransformer.init(() -> engine, inputMetaData, outputMetaData);
                for (InputDataRow row : rows) {
                    rowTransformer.transform(row, new OutputDataRow(outputMetaData, output::add));
                }
                rowTransformer.flush(new OutputDataRow(outputMetaData, output::add));
            } catch (ScriptExecutionException | RuntimeException e) {
                failure = e;
                throw new ETLEngineExecutionException(e);
            } finally {
                try {
                    rowTransformer.cleanup(failure);
                } catch (Exception e) {
                    if (failure == null) {
                        throw new ETLEngineExecutionException(e);
                    }
                }
            }
            log.logInfo(Text.valueOf(transformer.getTypeName() + ": " + output.size() + " Zeilen"));
            rows = output;
            columns = transformer.getOutputMetaData();
        }
    }
}
