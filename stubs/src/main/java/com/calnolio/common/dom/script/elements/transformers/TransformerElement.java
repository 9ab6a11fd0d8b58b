// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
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

    /** The edit controller of a transformer. */
    public abstract static class TransformerElementEditController<T extends TransformerElement> extends AbstractDOMEditController<T> {

        protected TransformerElementEditController(T element) {
            super(element);
        }
    }
}
