/*
 * Serves as the base for report book transformers that turn input rows into rows for a
 * ReportBookScriptEngine. Subclasses supply the mapping list, the value type and mapping setup. At
 * run time, init registers the output metadata with the engine as load or deletion columns. Then
 * transform fills each output column from its mapping, converts the value to the column's type,
 * adds the row to the engine and writes it on. The same mapping list also defines the output
 * metadata, drives validation and is pruned when input columns disappear.
 */
package com.calnolio.lib.grouprep1_shared.etl;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.FixedOutputToInputMapping;
import com.calnolio.common.dom.script.elements.transformers.OutputToInputMapping;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.text.TextData;
import ln.base_data.text.VarChar;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import calnolio.api.dashboard.fidataaccess.engines.reportbook.ReportBookScriptEngine;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for all report book transformer elements.
 */
public abstract class ReportBookTransformerElement extends TransformerElement {

	/**
	 * Column-name constants; in this class only REPORT_UNIT_ID is referenced, in the constructor
	 * that adds the fixed report unit mapping.
	 */
	public static final String ROW_INDEX = "RowIndex";

	public static final String REPORT_UNIT_ID = "ReportUnitID";

	public static final String FIELD_ID = "FieldID";

	public static final String FIELD_IDS = "FieldIDs";

	public static final String VALUE_COLUMN = "Value";

	public static final String TRANSACTION_CURRENCY_ID_COLUMN = "TransactionCurrencyID";

	public static final String TRANSACTION_VALUE = "TransactionValue";

	public static final String RECONCILIATION_ID_COLUMN = "ReconciliationID";

	public static final String TRANSACTION_DATE_COLUMN = "TransactionDate";

	public static final String ITEM_DESCRIPTION_COLUMN = "ItemDescription";

	public static final String ACCOUNT_DESCRIPTION_COLUMN = "AccountDescription";

	public static final String TRANSACTION_DESCRIPTION_COLUMN = "TransactionDescription";

	public static final String ACCOUNT_COLUMN = "Account";

	public static final String SHAREHOLDER_ID_COLUMN = "ShareholderID";

	public static final String DIMENSION_ID_PREFIX = "DimensionID_";

	public static final String DIMENSION_ELEMENT_ID_PREFIX = "DimensionElementID_";

	public static final String TABLE_ID = "TableID";

	public static final String COLUMN_ID = "ColumnID";

	/**
	 * Configuration values edited in the detail panel under model keys of the same names.
	 */
	protected int dimensionCount = 0;

	protected boolean hasItemDetails;

	protected boolean hasPostingDetails;

	protected boolean hasTCValuesDetails;

	protected boolean hasAccountDetails;

	protected boolean hasAccountWithShareholderIDDetails;

	protected boolean hasTCValuesAndAccountDetails;

	/**
	 * Mapping lists for load rows and delete rows; getMappings in a subclass decides which one is
	 * active.
	 */
	protected List<FixedOutputToInputMapping> valueRowColumns = new ArrayList<FixedOutputToInputMapping>();

	protected List<FixedOutputToInputMapping> deleteRowColumns = new ArrayList<FixedOutputToInputMapping>();

	protected DOMEditController editController;

	public ReportBookTransformerElement() {
		super();
	}

	public ReportBookTransformerElement(DOMImportExportHandler target, LNElement element) {
		super(target, element);
	}

	/**
	 * getMappings runs here before any subclass field initializer, so it must return a list that
	 * already exists, such as the two lists initialised in this class.
	 */
	public ReportBookTransformerElement(PipelineEntryElement.OutputType outputType) {
		super(outputType);
		// add report unit as fixed mapping
		this.getMappings().add(
				new FixedOutputToInputMapping(REPORT_UNIT_ID, Text.valueOf("ReportUnit"), true, StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE)));
	}

	abstract List<FixedOutputToInputMapping> getMappings();

	abstract void initMappings();


	/**
	 * The returned transformer keeps the script context from init, because transform needs its
	 * engine for every row.
	 */
	@Override
	public DataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader parent) {
		return new DataRowTransformer(processLogger) {
			private ScriptExecutionContext scriptContext;

			@Override
			public void init(ScriptExecutionContext scriptContext, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) {
				this.scriptContext = scriptContext;
				// With any other engine type, rows are only mapped and written, and nothing is
				// collected.
				if (scriptContext.getScriptEngine() instanceof ReportBookScriptEngine) {
					// CUBE_LOAD and TABLE_LOAD register via setColumns; every other type goes to
					// setDeletionColumns, matching the assertions in ReportBookScriptEngineImpl.
					if (ReportBookTransformerElement.this.getValueType() == ReportBookScriptEngine.ValueType.CUBE_LOAD ||
							ReportBookTransformerElement.this.getValueType() == ReportBookScriptEngine.ValueType.TABLE_LOAD) {
						((ReportBookScriptEngine) scriptContext.getScriptEngine()).setColumns(outputMetaData, ReportBookTransformerElement.this.getValueType());
					} else {
						((ReportBookScriptEngine) scriptContext.getScriptEngine()).setDeletionColumns(outputMetaData, ReportBookTransformerElement.this.getValueType());
					}
				}
			}

			@Override
			public void transform(InputDataRow inputRow, OutputDataRow outputRow) throws ScriptExecutionException {
				// map input columns into output columns
				for (OutputToInputMapping columnMapping : ReportBookTransformerElement.this.getMappings()) {
					// Each mapped value passes through the output column's data type before being
					// set; e.g. the ReportUnitID mapping's value is accepted by the VarChar type
					// built for it.
					outputRow.set(columnMapping.getOutputColumn(), outputRow.getMetaData().getDataType(columnMapping.getOutputColumn()).accept(
							columnMapping.getValue(inputRow)));
				}

				ScriptEngine scriptEngine = this.scriptContext.getScriptEngine();
				if (scriptEngine instanceof ReportBookScriptEngine) {
					if (ReportBookTransformerElement.this.getValueType() == ReportBookScriptEngine.ValueType.CUBE_LOAD || ReportBookTransformerElement.this.getValueType() == ReportBookScriptEngine.ValueType.TABLE_LOAD) {
						((ReportBookScriptEngine) scriptEngine).addRow(outputRow, ReportBookTransformerElement.this.getValueType());
					} else {
						((ReportBookScriptEngine) scriptEngine).addDeletionRow(outputRow, ReportBookTransformerElement.this.getValueType());
					}
				}
				// The row is handed to the engine first and only then written on to the next
				// pipeline step.
				outputRow.write();
			}

			@Override
			public void flush(OutputDataRow originalOutputRow) throws ScriptExecutionException {

			}

			@Override
			public void cleanup(Throwable abortCause) throws Exception {

			}
		};
	}


	/**
	 * Builds one column per mapping, in mapping order, using each mapping's fixed data type.
	 */
	@Override
	public ColumnMetaData getOutputMetaData() {
		List<ColumnConfiguration> columns = new LinkedList<>();
		for (FixedOutputToInputMapping entry : this.getMappings()) {
			columns.add(new ColumnConfiguration(entry.getOutputColumn(), entry.getFixedDataType()));
		}
		return new ColumnMetaData(columns);
	}

	@Override
	public void validateNode(List<Data> data) {
		super.validateNode(data);
		for (FixedOutputToInputMapping mapping : this.getMappings()) {
			if (!mapping.isValid()) {
				// The loop stops at the first invalid mapping, so the message is added once
				// however many mappings are invalid.
				data.add(UIText.DE("Bitte weisen Sie jeder Ausgabespalte eine Eingabespalte oder einen festen Wert zu!"));
				break;
			}
		}
	}

	@Override
	protected void doUpdateConfig(DOMExecutionContext context) {
		ColumnMetaData inputMetaData = this.getInputMetaData();
		if (inputMetaData != null) {
			boolean configChanged = false;
			for (FixedOutputToInputMapping entry : this.getMappings()) {
				if (!inputMetaData.containsColumn(entry.getInputColumn())) {
					entry.setInputColumn(null);
					configChanged = true;
				}
			}

			if (configChanged) {
				nodeChanged(context);
			}
		}
	}

	abstract ReportBookScriptEngine.ValueType getValueType();

	protected Symbol doGetSymbol() {
		return Symbol.createCascadingSymbol(new Symbol[]{Symbol.LOGO_CALNOLIO_16, Symbol.SMALL_IMPORT});
	}


	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		// ReportBookLoadValuesTransformerElement and ReportBookDeleteValuesTransformerElement
		// return V9_1, and every other subclass returns V1908.
		if (!(this instanceof ReportBookLoadValuesTransformerElement) && !(this instanceof ReportBookDeleteValuesTransformerElement)) {
			return DOMVersion.V1908;
		}

		return DOMVersion.V9_1;
	}

	/**
	 * Reuses the existing mapping with the same output column from getMappings, so its configured
	 * input is kept; only when none matches does it add a new fixed mapping built from the
	 * headline and type builder.
	 */
	protected void addMapping(List<FixedOutputToInputMapping> mappings, String column, @NotNull TextData headLine, StaticDataTypeBuilder builder) {
		for (FixedOutputToInputMapping otimEntry : this.getMappings()) {
			if (Util.equals(otimEntry.getOutputColumn(), column)) {
				mappings.add(otimEntry);
				return;
			}
		}
		mappings.add(new FixedOutputToInputMapping(column, headLine, true, builder));
	}


}
