/*
 * Base class for pipeline transformer elements that hold a list of fixed output-to-input mappings.
 * Built for an output type, it starts with four VarChar mappings. It writes each mapping to XML
 * under a tag chosen by the subclass and reads them back under that same tag. After an XML import,
 * a finalizer tells the next sibling in the parent's child list that this element changed. Moving
 * the element from one parent to another refreshes its config.
 */
package com.calnolio.lib.grouprep1_shared.etl;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.FixedOutputToInputMapping;

import java.util.List;

import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.xml.LNElement;

abstract class AbstractCellMappingElement extends ReportBookTransformerElement {

    /** Default constructor. */
    public AbstractCellMappingElement() {
        super();
    }

    public AbstractCellMappingElement(DOMImportExportHandler importExportHandler, LNElement element) {
        super(importExportHandler, element);
    }

    public AbstractCellMappingElement(PipelineEntryElement.OutputType outputType) {
        super(outputType);

        // In each of the four mappings the output name matches its text value, and each is typed
        // VarChar, so TableID, ColumnID, RowIndex and Value all arrive as strings.
        getMappings().add(new FixedOutputToInputMapping("TableID", Text.valueOf("TableID"), true,
                StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));

        getMappings().add(new FixedOutputToInputMapping("ColumnID", Text.valueOf("ColumnID"), true,
                StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));

        getMappings().add(new FixedOutputToInputMapping("RowIndex", Text.valueOf("RowIndex"), true,
                StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));

        getMappings().add(new FixedOutputToInputMapping("Value", Text.valueOf("Value"), true,
                StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
    }

    @Override
    protected void parentChanged(DOMExecutionContext context, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
        super.parentChanged(context, oldParent, newParent);
        // Config is refreshed only when the element moves between two real parents, not when it is
        // first attached or when it is detached.
        if (oldParent != null && newParent != null) {
            updateConfig(context);
        }
    }

    @Override
    protected void doFillXMLElement(LNElement xmlElement) {
        super.doFillXMLElement(xmlElement);

        // One child element is written per mapping, in list order, under getXMLElementKey();
        // initByXMLElement reads children with the same key, so the two must agree.
        for (FixedOutputToInputMapping mapping : getMappings()) {
            xmlElement.addChild(mapping.getXMLElement(getXMLElementKey()));
        }
    }

    /**
     * Subclasses choose the tag name used for both writing and reading mappings.
     */
    protected abstract String getXMLElementKey();

    protected void initByXMLElement(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        // Mappings are initialised first, and the parsed ones are then appended after that call.
        initMappings();

        // The double cast is needed because getChildren returns an untyped list.
        for (LNElement mappingElement : (List<LNElement>) (List) xmlElement.getChildren(getXMLElementKey())) {
            getMappings().add(new FixedOutputToInputMapping(importExportHandler, mappingElement));
        }

        // after the import, notify the following sibling that this element changed
        importExportHandler.addImportFinalizer((type, node) -> {
            // This runs after the whole import, when the parent is expected to be set. With
            // children [A, this, B], the index is 1 and 1 < 2, so B is notified; if this is the
            // last child, nothing is notified.
            AbstractDOMNode parent = getParent();
            assert parent != null;
            List children = parent.getChildren();
            int cellMappingIndex = children.indexOf(AbstractCellMappingElement.this);
            if (cellMappingIndex < children.size()-1) {
                // The next sibling must implement DOMNodeListener, or this cast throws
                // ClassCastException.
                DOMNodeListener nextNode = (DOMNodeListener) children.get(cellMappingIndex + 1);
                nextNode.subjectChanged(importExportHandler.getDOMExecutionContext(), AbstractCellMappingElement.this);
            }
        });
    }

}
