// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements.tasks.pipeline;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;

import ln.xml.LNElement;

/** A pipeline step: its input is the output of the step before; it updates its configuration when that changes. */
public abstract class PipelineEntryElement extends ScriptElement implements DOMNodeListener {

    private OutputType outputType;

    protected PipelineEntryElement() {
    }

    protected PipelineEntryElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
    }

    protected PipelineEntryElement(OutputType outputType) {
        this.outputType = outputType;
    }

    public abstract ColumnMetaData getOutputMetaData();

    /** The output of the step before this one; for the first step the columns of the table that a run reads (the pipeline's, else the script's first), null for none. */
    public ColumnMetaData getInputMetaData() {
        AbstractDOMNode parent = getParent();
        int index = parent == null ? -1 : parent.getChildren().indexOf(this);
        if (index > 0 && parent.getChildren().get(index - 1) instanceof PipelineEntryElement) {
            return ((PipelineEntryElement) parent.getChildren().get(index - 1)).getOutputMetaData();
        }
        ScriptTableElement table = parent == null ? null : parent.getChildByClassType(ScriptTableElement.class);
        if (table == null && getDOMRootNode() instanceof Script) {
            table = ((Script) getDOMRootNode()).getAllElements(getDOMRootNode(), ScriptTableElement.class).stream().findFirst().orElse(null);
        }
        return table == null ? null : table.getColumnMetaData();
    }

    public void updateConfig(DOMExecutionContext context) {
        doUpdateConfig(context);
    }

    protected void doUpdateConfig(DOMExecutionContext context) {
    }

    /** The output changed: the next step follows. */
    public void updateOutput(DOMExecutionContext context) {
        nodeChanged(context);
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, AbstractDOMNode subject) {
        updateConfig(context);
    }

    /** The oldest file format that can hold this element. */
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V1908;
    }

    public enum OutputType {
        FIXED, DYNAMIC
    }
}
