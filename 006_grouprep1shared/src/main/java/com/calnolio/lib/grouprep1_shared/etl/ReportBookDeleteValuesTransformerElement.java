/*
 * Defines the fixed-output pipeline transformer that deletes cube values in report units across a
 * variable number of dimensions. Its delete-row columns are derived from dimensionCount: report
 * unit and field, then one dimension-id and one dimension-element-id column per dimension. They
 * are rebuilt at the end of both constructors and whenever the count is edited. On export the
 * count becomes an attribute and the columns become DeleteRowColumn children. On import both are
 * read back and an import finalizer notifies the next sibling node.
 */
package com.calnolio.lib.grouprep1_shared.etl;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.FixedOutputToInputMapping;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.lisa.util.NaturalFormattedNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.engines.reportbook.ReportBookScriptEngine;

import org.jetbrains.annotations.NotNull;

public class ReportBookDeleteValuesTransformerElement extends ReportBookTransformerElement {

    public ReportBookDeleteValuesTransformerElement() {
        super(PipelineEntryElement.OutputType.FIXED);

        getMappings().add(new FixedOutputToInputMapping("Value", Text.valueOf("Value"), true, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));

        rebuildDeleteRowColumns();
    }

    public ReportBookDeleteValuesTransformerElement(DOMImportExportHandler importHandler, LNElement element) {
        super(importHandler, element);

        // dimensionCount must be read before the rebuild below, because the rebuild sizes its
        // dimension loop from it.
        loadFromXML(importHandler, element);

        rebuildDeleteRowColumns();
    }

    @Override
    public DOMEditController getEditController() {
        // Created lazily on the first request and reused for every later call.
        if (editController == null) {
            editController = new ReportBookDeleteValuesEditController(this);
        }
        return editController;
    }

    @Override
    public @NotNull
    Data getTypeName() {
        return UIText.DE("Daten in Berichtseinheiten importieren - Werte löschen");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean detailPanel, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new ReportBookDeleteValuesTransformerElementDPSection(uiContext, model, mode, options);
    }

    @Override
    ReportBookScriptEngine.ValueType getValueType() {
        return ReportBookScriptEngine.ValueType.CUBE_DELETE;
    }

    @Override
    List<FixedOutputToInputMapping> getMappings() {
        return getDeleteRowColumns();
    }

    /**
     * Empties the inherited list; rebuildDeleteRowColumns calls it only after the replacement
     * entries are already built.
     */
    @Override
    void initMappings() {
        deleteRowColumns.clear();
    }

    @Override
    protected void parentChanged(DOMExecutionContext exeCtx, AbstractDOMNode oldParentNode, AbstractDOMNode newParentNode) {
        super.parentChanged(exeCtx, oldParentNode, newParentNode);
        // Reconfigures only when the node is attached to a parent; when it is detached (a null new
        // parent), updateConfig is skipped.
        if (newParentNode != null) {
            updateConfig(exeCtx);
        }
    }

    @Override
    protected void doFillXMLElement(LNElement xmlNode) {
        super.doFillXMLElement(xmlNode);

        // Stores the count so that an import can rebuild the same number of dimension columns.
        xmlNode.setAttribute("dimensionCount", XMLUtil.toString(dimensionCount));

        // Writes one child per current mapping, under the same element name that loadFromXML reads
        // back.
        for (FixedOutputToInputMapping mapping : deleteRowColumns) {
            xmlNode.addChild(mapping.getXMLElement("DeleteRowColumn"));
        }
    }

    private void loadFromXML(DOMImportExportHandler importHandler, LNElement xmlNode) {
        dimensionCount = XMLUtil.getInteger(xmlNode, "dimensionCount");

        // Cleared first so that, once the loop finishes, only the XML children are in the list.
        deleteRowColumns.clear();
        for (LNElement lnElement : (List<LNElement>) (List) xmlNode.getChildren("DeleteRowColumn")) {
            deleteRowColumns.add(new FixedOutputToInputMapping(importHandler, lnElement));
        }

        // Notify the following element once the import is finished
        importHandler.addImportFinalizer((compositeWatcher,abstractDOMNode) -> {
            // Finalizers run after the whole import; the assert records that the parent link must
            // be set by then.
            AbstractDOMNode parent = getParent();
            assert parent != null;
            List children = parent.getChildren();
            int idx = children.indexOf(this);
            // Notifies only when a following sibling exists. For example, when this node is at
            // index 1 of 3 children, the node at index 2 is told, and the last child tells no one.
            // The sibling is cast to DOMNodeListener.
            if (idx < children.size()-1) {
                ((DOMNodeListener)children.get(idx + 1)).subjectChanged(importHandler.getDOMExecutionContext(), this);
            }
        });
    }

    private int getDimensionCount() {
        return dimensionCount;
    }

    private List<FixedOutputToInputMapping> getDeleteRowColumns() {
        return deleteRowColumns;
    }

    /**
     * For example, dimensionCount 2 yields six entries: ReportUnitID, FieldID, then the id and
     * element-id columns for dimension 0 and for dimension 1, named by
     * ReportBookLoadValuesTransformerElement. A count of zero or below leaves only the first two.
     * The list is built separately and swapped in after initMappings clears the field.
     */
    private void rebuildDeleteRowColumns() {
        List<FixedOutputToInputMapping> tempList = new ArrayList<>();

        addMapping(tempList, "ReportUnitID", Text.valueOf("ReportUnit"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
        addMapping(tempList, "FieldID", Text.valueOf("Field"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));

        for (int i = 0; i < dimensionCount; i++) {
            String dimensionTypeColumn = ReportBookLoadValuesTransformerElement.dimensionIdColumnName(i);
            addMapping(tempList, dimensionTypeColumn, Text.safeValueOf(dimensionTypeColumn), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
            String dimensionMemberColumn = ReportBookLoadValuesTransformerElement.dimensionElementIdColumnName(i);
            addMapping(tempList, dimensionMemberColumn, Text.safeValueOf(dimensionMemberColumn), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
        }

        initMappings();

        deleteRowColumns.addAll(tempList);
    }

    private void setDimensionCount(DOMExecutionContext exeCtx, int dimensionCount) {
        // Fires nodeChanged only on a real change, so setting the same count again raises no
        // event.
        if (this.dimensionCount != dimensionCount) {
            this.dimensionCount = dimensionCount;
            nodeChanged(exeCtx);
        }
    }

    public static class ReportBookDeleteValuesEditController extends TransformerElement.TransformerElementEditController<ReportBookDeleteValuesTransformerElement> {
        public final static String DIMENSION_COUNT = "dimensionCount";
        public final static String DELETE_ROW_COLUMNS = "deleteRowColumns";
        private ReportBookDeleteValuesEditController(ReportBookDeleteValuesTransformerElement loadValuesTransformerElement) {
            super(loadValuesTransformerElement);

            registerEditControllerOperation(DIMENSION_COUNT, DimensionCountOperation.instance);
            registerEditControllerOperation(DELETE_ROW_COLUMNS, DeleteRowColumnsOperation.instance);
        }
    }

    /**
     * Singleton operation that handles UI edits of the dimension count.
     */
    private static class DimensionCountOperation
            extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ReportBookDeleteValuesTransformerElement, Number> {

        private static final DimensionCountOperation instance = new DimensionCountOperation();

        @Override
        protected List<String> setValue(DOMUIContext uiContext, ReportBookDeleteValuesTransformerElement transformerElement, Number value) {

            // The count is set first because rebuildDeleteRowColumns sizes its dimension loop from
            // it; updateOutput runs only after the rebuild.
            transformerElement.setDimensionCount(uiContext, value.intValue());

            transformerElement.rebuildDeleteRowColumns();

            transformerElement.updateOutput(uiContext);
            // Runs whether or not setDimensionCount already fired, so a changed count signals the
            // node twice.
            transformerElement.nodeChanged(uiContext);

            // Names the properties the UI refreshes, including the rebuilt column list.
            return Arrays.asList(ReportBookDeleteValuesEditController.DIMENSION_COUNT, "outputMetaData", "outputDataColumnList", ReportBookDeleteValuesEditController.DELETE_ROW_COLUMNS);
        }

        @Override
        protected NaturalFormattedNumber getValue(DOMUIContext uiContext,  ReportBookDeleteValuesTransformerElement transformerElement) {
            // Wraps the current count for display in the UI.
            return new NaturalFormattedNumber(transformerElement.getDimensionCount(), true);
        }
    }

    private static class DeleteRowColumnsOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ReportBookDeleteValuesTransformerElement, List<FixedOutputToInputMapping>> {

        private static final DeleteRowColumnsOperation instance = new DeleteRowColumnsOperation();

        @Override
        protected List<String> setValue(DOMUIContext uiContext, ReportBookDeleteValuesTransformerElement transformerElement, List<FixedOutputToInputMapping> value) {
            // The given list is not stored; the call only marks the node changed and names the
            // properties the UI refreshes.
            transformerElement.nodeChanged(uiContext);
            return Arrays.asList(ReportBookDeleteValuesEditController.DELETE_ROW_COLUMNS, "outputMetaData", "outputDataColumnList");
        }

        @Override
        protected List<FixedOutputToInputMapping> getValue(DOMUIContext uiContext, ReportBookDeleteValuesTransformerElement transformerElement) {
            // Returns the live list, not a copy.
            return transformerElement.getDeleteRowColumns();
        }
    }
}
