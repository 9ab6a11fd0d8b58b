/*
 * Reads one CSV row of a delete request through the handler's getStringValueFor lookups and keeps
 * the values needed to decide what to delete. The constructor first reads the report unit, field
 * group and field identifiers. It then reads the table, column and row address and sorts that
 * address into a TableDeleteAction, parsing the row index only when a concrete row is named. All
 * state is fixed once the constructor returns, and callers check getDeleteAction, hasField and
 * hasCellAddress before using the getters.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.summa.servlet.model.structureio.columnhandler.FactsHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.RowContext;
import com.calnolio.summa.servlet.web.action.LNActionException;

import ln.base_util.StringUtil;

class DeleteFactsRowContainer {
	public enum Scope {FIELD, FIELD_GROUP}
	public enum TableDeleteAction {DELETE_COMPLETE_COLUMN, DELETE_COMPLETE_ROW, DELETE_COMPLETE_TABLE,
		DELETE_CELL, NOT_VALID}
	private final boolean hasField;
	private final boolean hasCellAddress;
	private final String fieldGroupId;
	private final String reportUnitId;
	private final String reportUnitIdAttribute;
	private final String fieldId;
	/**
	 * Stays NOT_VALID when the row has no complete cell address; the constructor overwrites it
	 * only once TableID, ColumnID and RowIndex are all present.
	 */
	private TableDeleteAction deleteAction = TableDeleteAction.NOT_VALID;
	private final Scope scope;
	private final String tableId;
	private final String columnId;
	private final String rowIndex;
	/**
	 * Holds the parsed row index only for DELETE_CELL and DELETE_COMPLETE_ROW; for every other
	 * action it keeps its default 0, so check the action before reading it.
	 */
	private int rowNumber;

	DeleteFactsRowContainer(RowContext<FactsHandler<?>> context, GroupReportDeleteFactsColumnHandler handler,
							String scopeStr) throws LNActionException {
		// Only the text "fieldgroup", compared without regard to letter case, selects FIELD_GROUP;
		// any other value gives FIELD.
		this.scope = StringUtil.equalsIgnoreCase(scopeStr, "fieldgroup") ?
				Scope.FIELD_GROUP : Scope.FIELD;
		boolean hasField = false;
		boolean hasCellAddress = false;
		try {
			String reportUnitID =
					handler.getStringValueFor("ReportUnitID", context);
			this.reportUnitId = reportUnitID;
			this.reportUnitIdAttribute =
					handler.getStringValueFor("ReportUnitID_Attribute", context);
			String fieldGroupId =
					handler.getStringValueFor("FieldGroupID", context);
			this.fieldGroupId = fieldGroupId;
			String fieldId =
					handler.getStringValueFor("FieldID", context);
			this.fieldId = fieldId;
			// A row counts as addressing a field whenever a FieldID value is present, even when
			// the cell-address columns are also filled.
			hasField = fieldId != null;
		}
		catch (LNActionException e) {
			throw wrapException(e);
		}
		try {
			this.hasField = hasField;
			this.tableId = handler.getStringValueFor("TableID", context);
			this.columnId = handler.getStringValueFor("ColumnID", context);
			this.rowIndex = handler.getStringValueFor("RowIndex", context);
			// All three coordinates must be present; a row with only TableID and ColumnID is
			// treated as having no cell address.
			if (this.tableId != null && this.columnId != null && this.rowIndex != null) {
				hasCellAddress = true;
			}
		}
		catch (LNActionException e) {
			throw wrapException(e);
		}
		try {
			this.hasCellAddress = hasCellAddress;
			if (!hasCellAddress) {
				return;
			}
			// "*" is a wildcard, and column "*" with row "*" selects the whole table; for example
			// TableID "T1", ColumnID "C2" and RowIndex "*" reach the column case below.
			if (this.columnId.equals("*") && this.rowIndex.equals("*")) {
				this.deleteAction = TableDeleteAction.DELETE_COMPLETE_TABLE;
				return;
			}
			if (!this.columnId.equals("*") && !this.rowIndex.equals("*")) {
				this.resolveRowIndex(handler);
				this.deleteAction = TableDeleteAction.DELETE_CELL;
				return;
			}
			if (!this.columnId.equals("*") && this.rowIndex.equals("*")) {
				this.deleteAction = TableDeleteAction.DELETE_COMPLETE_COLUMN;
				return;
			}
			if (!this.columnId.equals("*")) return;
			if (this.rowIndex.equals("*")) return;
			// The only combination left here is a wildcard column with a concrete row, for example
			// ColumnID "*" and RowIndex "3", which parses the index and deletes that whole row.
			this.resolveRowIndex(handler);
			this.deleteAction = TableDeleteAction.DELETE_COMPLETE_ROW;
		}
		catch (LNActionException e) {
			throw wrapException(e);
		}
	}

	/**
	 * Converts the textual row index into rowNumber through the handler's parseRowIndex; the
	 * constructor calls it only after checking that the index is not the wildcard.
	 */
	private void resolveRowIndex(GroupReportDeleteFactsColumnHandler handler) throws LNActionException {
		try {
			if (this.rowIndex.equals("*")) return;
			this.rowNumber = handler.parseRowIndex(this.rowIndex);
			return;
		}
		catch (LNActionException e) {
			throw wrapException(e);
		}
	}

	TableDeleteAction getDeleteAction() {
		return this.deleteAction;
	}

	boolean hasField() {
		return this.hasField;
	}

	boolean hasCellAddress() {
		return this.hasCellAddress;
	}

	public String getReportUnitID() {
		return this.reportUnitId;
	}

	public String getReportUnitIDAttribute() {
		return this.reportUnitIdAttribute;
	}

	String getFieldGroupId() {
		return this.fieldGroupId;
	}

	String getFieldId() {
		return this.fieldId;
	}

	String getTableId() {
		return this.tableId;
	}

	String getColumnId() {
		return this.columnId;
	}

	int getRowNumber() {
		return this.rowNumber;
	}

	Scope getScope() {
		return this.scope;
	}

	private static LNActionException wrapException(LNActionException e) {
		return e;
	}
}
