// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements.transformers;

import java.util.List;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.xml.LNElement;

/** A pipeline step that transforms rows. */
public abstract class TransformerElement extends PipelineEntryElement {

    protected TransformerElement() {
    }

    protected TransformerElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
    }

    protected TransformerElement(OutputType outputType) {
        super(outputType);
    }

    public abstract DataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader parent);

    /** The edit controller of a transformer; its panel reads the columns in and out ("inputData", "outputMetaData"). */
    public abstract static class TransformerElementEditController<T extends TransformerElement> extends AbstractDOMEditController<T> {

        protected TransformerElementEditController(T element) {
            super(element);
            registerEditControllerOperation("inputData", new ColumnsOperation<>(true));
            registerEditControllerOperation("outputMetaData", new ColumnsOperation<>(false));
        }
    }

    /** Reads the columns of a step's input or output. */
    private static final class ColumnsOperation<T extends TransformerElement> extends AbstractDOMEditController.AbstractEditControllerOperation<T, ColumnMetaData> {

        private final boolean input;

        private ColumnsOperation(boolean input) {
            this.input = input;
        }

        @Override
        protected List<String> setValue(DOMUIContext context, T node, ColumnMetaData value) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected ColumnMetaData getValue(DOMUIContext context, T node) {
            return input ? node.getInputMetaData() : node.getOutputMetaData();
        }
    }
}
