/*
 * Defines a fixed-output pipeline transformer whose mappings name the four columns a table-value
 * delete uses: report unit, table, column and row index. Both constructors end by rebuilding that
 * fixed list into the inherited deleteRowColumns, so an element read from XML also holds exactly
 * these four entries afterwards. The nested edit controller exposes the list under the
 * "deleteRowColumns" key through a singleton operation. The detail section created here edits that
 * property, and getValueType reports TABLE_DELETE to the inherited code.
 */
package com.calnolio.lib.grouprep1_shared.etl;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.FixedOutputToInputMapping;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.xml.LNElement;

import calnolio.api.dashboard.fidataaccess.engines.reportbook.ReportBookScriptEngine;

import org.jetbrains.annotations.NotNull;

public class ReportBookDeleteValuesInTableElementTransformerElement extends AbstractCellMappingElement {

    public ReportBookDeleteValuesInTableElementTransformerElement() {
        super(PipelineEntryElement.OutputType.FIXED);
        rebuildDeleteRowColumns();
    }

    public ReportBookDeleteValuesInTableElementTransformerElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
        // XML state is read first; the rebuild that follows then resets the mapping list to the
        // four fixed columns.
        initByXMLElement(handler, element);
        rebuildDeleteRowColumns();
    }

    @Override
    public DOMEditController getEditController() {
        // Created lazily on the first request and reused for every later call.
        if (editController == null) {
            editController = new ReportBookDeleteValuesInTableElementEditController(this);
        }
        return editController;
    }

    @Override
    public @NotNull
    Data getTypeName() {
        return UIText.DE("Daten in Berichtseinheiten importieren - Tabellenwerte löschen");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean detailPanel, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new ReportBookDeleteValuesInTableElementTransformerElementDPSection(uiContext, model, mode, options);
    }

    @Override
    ReportBookScriptEngine.ValueType getValueType() {
        return ReportBookScriptEngine.ValueType.TABLE_DELETE;
    }

    @Override
    List<FixedOutputToInputMapping> getMappings() {
        return getDeleteRowColumns();
    }

    /**
     * Empties the inherited list; the rebuild calls this only after its replacement entries are
     * already built.
     */
    @Override
    void initMappings() {
        deleteRowColumns.clear();
    }


    @Override
    public String getXMLElementKey() {
        return "DeleteRowColumn";
    }

    private List<FixedOutputToInputMapping> getDeleteRowColumns() {
        return deleteRowColumns;
    }

    /**
     * Builds the four entries into a local list that shadows the field, then clears the field
     * through initMappings and copies them in. Only ReportUnitID has a label that differs from its
     * name; its label is ReportUnit.
     */
    private void rebuildDeleteRowColumns() {
        List<FixedOutputToInputMapping> deleteRowColumns = new ArrayList<>();

        addMapping(deleteRowColumns, "ReportUnitID", Text.valueOf("ReportUnit"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
        addMapping(deleteRowColumns, "TableID", Text.valueOf("TableID"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
        addMapping(deleteRowColumns, "ColumnID", Text.valueOf("ColumnID"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));
        addMapping(deleteRowColumns, "RowIndex", Text.valueOf("RowIndex"), StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE));

        initMappings();

        this.deleteRowColumns.addAll(deleteRowColumns);
    }

    /**
     * Registers the delete-row-columns property. The constructor is private, so only
     * getEditController creates instances.
     */
    public static class ReportBookDeleteValuesInTableElementEditController extends TransformerElement.TransformerElementEditController<ReportBookDeleteValuesInTableElementTransformerElement> {
        public final static String DELETE_ROW_COLUMNS = "deleteRowColumns";
        private ReportBookDeleteValuesInTableElementEditController(ReportBookDeleteValuesInTableElementTransformerElement loadValuesTransformerElement) {
            super(loadValuesTransformerElement);
            registerEditControllerOperation(DELETE_ROW_COLUMNS, DeleteRowColumnsOperation.instance);
        }
    }

    private static class DeleteRowColumnsOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ReportBookDeleteValuesInTableElementTransformerElement, List<FixedOutputToInputMapping>> {

        private static final DeleteRowColumnsOperation instance = new DeleteRowColumnsOperation();

        @Override
        protected List<String> setValue(DOMUIContext uiContext, ReportBookDeleteValuesInTableElementTransformerElement transformerElement, List<FixedOutputToInputMapping> value) {
            // The incoming list is not copied into the element; the call only marks the node
            // changed and returns the properties the UI refreshes, including the output metadata
            // and the column list.
            transformerElement.nodeChanged(uiContext);
            return Arrays.asList(ReportBookDeleteValuesInTableElementEditController.DELETE_ROW_COLUMNS, "outputMetaData", "outputDataColumnList");
        }

        @Override
        protected List<FixedOutputToInputMapping> getValue(DOMUIContext uiContext,  ReportBookDeleteValuesInTableElementTransformerElement transformerElement) {
            // Returns the element's live list, not a copy, so edits made through it change the
            // element directly.
            return transformerElement.getDeleteRowColumns();
        }
    }
}
