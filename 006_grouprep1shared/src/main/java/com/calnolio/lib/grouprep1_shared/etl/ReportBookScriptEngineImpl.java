/*
 * Collects the rows produced by report book transformers in four ScriptTables, one for each of
 * cube load, cube delete, table load and table delete. Transformers first set a table's column
 * metadata, then add rows to it. Callers read a filled table back through getValuesFor. Load and
 * delete calls are routed through the same getTable switch.
 */
package com.calnolio.lib.grouprep1_shared.etl;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.script.elements.ScriptEngine;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.Map;

import calnolio.api.dashboard.fidataaccess.engines.reportbook.ReportBookScriptEngine;

/**
 * Script engine that collects report book load and deletion rows in one table per value type.
 */
public class ReportBookScriptEngineImpl extends ScriptEngine implements ReportBookScriptEngine {

	/**
	 * Each table starts empty and takes its metadata from the first setColumns or
	 * setDeletionColumns call for its type.
	 */
	private ScriptTable cubeLoadTable = new ScriptTable();
	private ScriptTable cubeDeleteTable = new ScriptTable();
	private ScriptTable tableLoadTable = new ScriptTable();
	private ScriptTable tableDeleteTable = new ScriptTable();

	public ReportBookScriptEngineImpl(Map<String, Object> parameterMap) {
		super(new DefaultDOMExecutionContext(parameterMap), false);
	}


	/**
	 * Returns the live table for the type, not a copy, so later addRow calls show up in a table
	 * already returned.
	 */
	public ScriptTable getValuesFor(ValueType valueLoadType) {
		return this.getTable(valueLoadType);
	}


	@Override
	public void setColumns(DataRowMetaData metaData, ValueType type) {
		// The asserts run only when assertions are enabled; otherwise a delete type passed here
		// still selects the matching delete table.
		assert type == ValueType.CUBE_LOAD || type == ValueType.TABLE_LOAD;
		this.getTable(type).setMetaData(metaData);
	}

	@Override
	public void addRow(InputDataRow row, ValueType type) {
		assert type == ValueType.CUBE_LOAD || type == ValueType.TABLE_LOAD;
		this.getTable(type).add(row);
	}

	@Override
	public void setDeletionColumns(DataRowMetaData deleteColumns, ValueType type) {
		assert type == ValueType.CUBE_DELETE || type == ValueType.TABLE_DELETE;
		this.getTable(type).setMetaData(deleteColumns);
	}

	@Override
	public void addDeletionRow(InputDataRow deleteRow, ValueType type) {
		assert type == ValueType.CUBE_DELETE || type == ValueType.TABLE_DELETE;
		this.getTable(type).add(deleteRow);

	}

	/**
	 * A ValueType constant not listed in the switch yields null, and the callers would then fail
	 * on the null table.
	 */
	ScriptTable getTable(ValueType type) {
		ScriptTable table = null;
		switch (type) {
			case TABLE_DELETE:
				table = this.tableDeleteTable;
				break;
			case TABLE_LOAD:
				table = this.tableLoadTable;
				break;
			case CUBE_DELETE:
				table = this.cubeDeleteTable;
				break;
			case CUBE_LOAD:
				table = this.cubeLoadTable;
				break;
		}
		return table;
	}

}
