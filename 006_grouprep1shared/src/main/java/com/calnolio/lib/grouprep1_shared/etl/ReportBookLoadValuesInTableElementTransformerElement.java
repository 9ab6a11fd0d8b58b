/*
 * Defines a pipeline transformer element with fixed output that uses the TABLE_LOAD value type and
 * keeps its mappings in the inherited valueRowColumns list. That one list is what both getMappings
 * and the edit operation hand out. The edit controller is created lazily and registers an
 * operation for the "valueRowColumns" property. When that property is set, the operation marks the
 * node as changed and reports the output properties that depend on it. The no-argument constructor
 * keeps only the first five mappings, while the XML constructor fills the element from its stored
 * element.
 */
package com.calnolio.lib.grouprep1_shared.etl;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.FixedOutputToInputMapping;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import calnolio.api.dashboard.fidataaccess.engines.reportbook.ReportBookScriptEngine;

import org.jetbrains.annotations.NotNull;

public class ReportBookLoadValuesInTableElementTransformerElement
    extends AbstractCellMappingElement
{
    /**
     * Created on first call to getEditController and then reused for the lifetime of this element.
     */
    private DOMEditController editController;

    public ReportBookLoadValuesInTableElementTransformerElement()
    {
        super(PipelineEntryElement.OutputType.FIXED);
        // Runs after the superclass constructor, which has therefore already filled
        // valueRowColumns.
        retainFirstFiveRowColumns();
    }

    public ReportBookLoadValuesInTableElementTransformerElement(DOMImportExportHandler importExportHandler,
                                                                LNElement element)
    {
        super(importExportHandler, element);
        // Restores state from the XML element after the superclass has finished its own
        // construction from it.
        initByXMLElement(importExportHandler, element);
    }

    public DOMEditController getEditController()
    {
        if (this.editController == null)
        {
            this.editController = new ReportBookLoadValuesInTableElementEditController(this);
        }
        return this.editController;
    }

    @Override
    @NotNull
    public Data getTypeName()
    {
        return UIText.DE("Daten in Berichtseinheiten importieren - Tabellenwerte laden");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext,
                                           DOMDPSectionModel model,
                                           boolean isRootElement,
                                           DOMGUIController.Mode mode,
                                           DOMGUIController.Options... options)
    {
        // Builds a new section on every call; only the tab set depends on the mode passed in.
        return new ReportBookLoadValuesInTableElementTransformerElementDPSection(uiContext, model, mode, options);
    }

    @Override
    ReportBookScriptEngine.ValueType getValueType()
    {
        return ReportBookScriptEngine.ValueType.TABLE_LOAD;
    }

    @Override
    List<FixedOutputToInputMapping> getMappings()
    {
        // Returns the live inherited list rather than a copy, so callers that change it change the
        // element's mappings.
        return this.valueRowColumns;
    }

    @Override
    void initMappings()
    {
        // Empties the same list that getMappings and getValueRowColumnsList return.
        this.valueRowColumns.clear();
    }

    @Override
    public String getXMLElementKey()
    {
        // Key under which this element's mapping entries are identified in XML.
        return "ValueRowColumn";
    }

    @Override
    protected Symbol doGetSymbol()
    {
        return Symbol.createCascadingSymbol(new Symbol[] { Symbol.LOGO_CALNOLIO_16, Symbol.SMALL_IMPORT });
    }

    private List<FixedOutputToInputMapping> getValueRowColumnsList() {
        return this.valueRowColumns;
    }

    /**
     * Copies entries 0 to 4 into a new list before clearing. A subList is only a view of
     * valueRowColumns, so clearing first would empty the copy as well.
     */
    private void retainFirstFiveRowColumns() {
        ArrayList<FixedOutputToInputMapping> fiveFirst =
                new ArrayList<FixedOutputToInputMapping>(valueRowColumns.subList(0,5));
        initMappings();
        this.valueRowColumns.addAll(fiveFirst);
    }

    public static class ReportBookLoadValuesInTableElementEditController
        extends TransformerElement.TransformerElementEditController<ReportBookLoadValuesInTableElementTransformerElement>
    {
        /**
         * Property name shared with the DP section's mapping panel and its change listener.
         */
        public static final String VALUE_ROW_COLUMNS = "valueRowColumns";

        private ReportBookLoadValuesInTableElementEditController(ReportBookLoadValuesInTableElementTransformerElement transformerElement)
        {
            super(transformerElement);
            // Routes edits of "valueRowColumns" through the shared singleton operation.
            registerEditControllerOperation(VALUE_ROW_COLUMNS, ReportBookLoadValuesInTableElementTransformerElement.ValueRowColumnsOperation.INSTANCE);
        }
    }

    private static class ValueRowColumnsOperation
            extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ReportBookLoadValuesInTableElementTransformerElement, List<FixedOutputToInputMapping>>
    {
        /**
         * Stateless, so a single instance serves every edit controller.
         */
        private static final ValueRowColumnsOperation INSTANCE = new ValueRowColumnsOperation();

        @Override
        protected List<String> setValue(DOMUIContext uiContext, ReportBookLoadValuesInTableElementTransformerElement node, List<FixedOutputToInputMapping> value)
        {
            // Notifies listeners that the node changed, then returns every property whose
            // displayed value depends on the mappings, so the output metadata and column list are
            // refreshed too.
            node.nodeChanged(uiContext);
            return Arrays.asList(new String[] { "valueRowColumns", "outputMetaData", "outputDataColumnList" });
        }

        @Override
        protected List<FixedOutputToInputMapping> getValue(DOMUIContext uiContext, ReportBookLoadValuesInTableElementTransformerElement node)
        {
            // Reads through the private accessor, which is reachable here because this class is
            // nested in the element.
            return node.getValueRowColumnsList();
        }
    }
}
