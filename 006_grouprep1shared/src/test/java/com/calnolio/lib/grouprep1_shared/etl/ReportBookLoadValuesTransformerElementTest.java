/*
 * Checks ReportBookLoadValuesTransformerElement: its edit controller settings decide the output
 * columns, validation reports unmapped columns, and its row transformer loads mapped rows into a
 * ReportBookScriptEngineImpl as cube load values. The second test writes the configuration to XML
 * and reads it back through the XML constructor.
 */
package com.calnolio.lib.grouprep1_shared.etl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.FixedOutputToInputMapping;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.VarChar;
import ln.xml.LNElement;

import calnolio.api.dashboard.fidataaccess.engines.reportbook.ReportBookScriptEngine;

import org.junit.jupiter.api.Test;

class ReportBookLoadValuesTransformerElementTest {

    @Test
    void detailFlagsAddColumnsAndMappedRowsReachTheReportBookEngine() throws Exception {
        ReportBookLoadValuesTransformerElement element = new ReportBookLoadValuesTransformerElement();
        // A dimension count of 1 adds DimensionID_1 and DimensionElementID_1 after the three fixed
        // columns. The posting details flag then adds the seven posting columns after those.
        element.getEditController().setValue(null, ReportBookLoadValuesTransformerElement.ReportBookLoadValuesEditController.DIMENSION_COUNT,
                                             new NaturalFormattedNumber(1, true));
        element.getEditController().setValue(null, ReportBookLoadValuesTransformerElement.ReportBookLoadValuesEditController.HAS_POSTING_DETAILS, true);
        assertEquals(List.of("ReportUnitID", "FieldID", "Value", "DimensionID_1", "DimensionElementID_1", "Account", "AccountDescription",
                             "TransactionCurrencyID", "TransactionValue", "ReconciliationID", "TransactionDescription", "TransactionDate"),
                     List.of(InternalScriptUtil.getColumnNames(element.getOutputMetaData())));

        List<Data> messages = new ArrayList<>();
        // While no mapping has an input column, validation yields a single message covering all of
        // them.
        element.validateNode(messages);
        assertEquals(1, messages.size(), "unmapped columns are reported once");
        for (FixedOutputToInputMapping mapping : element.getMappings()) {
            // Maps every output column to "in_" plus its own name, so the transformer below reads
            // "in_FieldID" for FieldID.
            mapping.setInputColumn("in_" + mapping.getOutputColumn());
        }
        messages.clear();
        element.validateNode(messages);
        assertTrue(messages.isEmpty());

        // Engine built with an empty map; init hands it to the transformer through a supplier.
        ReportBookScriptEngineImpl engine = new ReportBookScriptEngineImpl(Map.of());
        DataRowMetaData outputMetaData = new DataRowMetaData(element.getOutputMetaData());
        DataRowTransformer transformer = element.createDataRowTransformer(new ProcessLogger(), null);
        transformer.init(() -> engine, null, outputMetaData);
        List<Object> written = new ArrayList<>();
        // The input row returns "Sales" for in_FieldID and null for every other column. A null
        // arrives in the loaded row as VarChar.NIL, as asserted for Value.
        transformer.transform(column -> column.equals("in_FieldID") ? "Sales" : null, new OutputDataRow(outputMetaData, written::add));

        ScriptTable loaded = engine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_LOAD);
        assertEquals(1, loaded.size());
        assertEquals(VarChar.valueOf("Sales"), loaded.get(0).get("FieldID"));
        assertEquals(VarChar.NIL, loaded.get(0).get("Value"));
        // The rows written to the output row equal the loaded table, so each row is both loaded
        // and passed on.
        assertEquals(loaded, written);
        // A load transformer adds nothing to the delete values.
        assertTrue(engine.getValuesFor(ReportBookScriptEngine.ValueType.CUBE_DELETE).isEmpty());
    }

    @Test
    void theConfigurationSurvivesXml() {
        ReportBookLoadValuesTransformerElement element = new ReportBookLoadValuesTransformerElement();
        // The item details flag adds only ItemDescription after the fixed columns; no dimension
        // count is set.
        element.getEditController().setValue(null, ReportBookLoadValuesTransformerElement.ReportBookLoadValuesEditController.HAS_ITEM_DETAILS, true);
        // Mapping index 1 belongs to FieldID, the second fixed column.
        element.getMappings().get(1).setInputColumn("field");
        LNElement xml = new LNElement("Transformer");
        element.doFillXMLElement(xml);

        List<DOMImportExportHandler.ImportFinalizer> finalizers = new ArrayList<>();
        // The handler records import finalizers and offers no execution context; reading the XML
        // is expected to register exactly one finalizer.
        ReportBookLoadValuesTransformerElement read = new ReportBookLoadValuesTransformerElement(new DOMImportExportHandler() {
            @Override
            public void addImportFinalizer(ImportFinalizer finalizer) {
                finalizers.add(finalizer);
            }

            @Override
            public DOMExecutionContext getDOMExecutionContext() {
                return null;
            }
        }, xml);
        ColumnMetaData columns = read.getOutputMetaData();
        assertEquals(List.of("ReportUnitID", "FieldID", "Value", "ItemDescription"), List.of(InternalScriptUtil.getColumnNames(columns)));
        assertEquals("field", read.getMappings().get(1).getInputColumn());
        // The element ID survives the XML round trip along with columns and mappings.
        assertEquals(element.getElementID(), read.getElementID());
        assertEquals(1, finalizers.size());
    }
}
