/*
 * Validates the rows a script engine produced for a report unit import and records problems per
 * row and column in two error lists, one for load rows and one for delete rows. All checks run
 * from the constructor. For group reporting workspaces, partner open states are fetched first.
 * Cube and table delete rows are then checked for resolvable targets and locks, and finally
 * validateAllRows walks the cube load, table load, cube delete and table delete rows. In each
 * list, cube rows take indices from zero and table rows continue after them. Each load row is
 * routed by the type of its value entry to a checker built from shared column, number, date, time
 * and currency checks.
 */
package com.calnolio.lib.grouprep1_client.importdialog;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager.LockState;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager.LockType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AbstractNumberValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AccountWithShareholderIDValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.BooleanValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateTimeValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.DateValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultipleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.PercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemPercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleLineTextValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.TimeValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountPerTransactionValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerTransactionValueEntry;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_client.assignmentTable.DimensionManager;
import com.calnolio.lib.grouprep1_client.importdialog.ReportUnitValidationUtil.WriteFactsException;
import com.calnolio.lib.grouprep1_client.importdialog.error.ErrorList;
import com.calnolio.lib.grouprep1_shared.container.ReportUnitDataValidatorUtil;
import com.calnolio.lib.grouprep1_shared.container.TaxonomyCache;
import com.calnolio.lib.grouprep1_shared.container.assignmentTable.DimensionType;
import com.calnolio.lib.grouprep1_shared.etl.ReportUnitImportErrorType;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.summa.shared.SummaKeys.DPSectionParams.TaxonomyConfigurationDPSection.InstanceDocumentState;
import com.calnolio.summa.shared.container.assignmentTable.AssignmentEntry;
import com.calnolio.summa.shared.container.assignmentTable.DimensionContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.identifier.OID;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_util.StringUtil;
import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.engines.reportbook.ReportBookScriptEngine.ValueType;

/**
 * This class checks all reportUnitDataToImport for mistakes or wrong values
 * including the Scriptengine.
 *
 *
 */
public class ReportUnitDataValidator extends AbstractReportUnitDataHandler {

	/** Column names */
	private static final String	   transactionCurrencyIdColumn	 = "TransactionCurrencyID";
	/**
	 * Each constant names a column that getString reads from a script engine row. It is also the
	 * column key under which errors are recorded, so an error lands on the cell that caused it.
	 * Dimension columns are not listed here; they are built as "Dim_" plus the dimension
	 * identifier.
	 */
	private static final String	   reconciliationIdColumn		 = "ReconciliationID";
	private static final String	   transactionDateColumn		 = "TransactionDate";
	private static final String	   transactionValueColumn		 = "TransactionValue";
	private static final String	   reportUnitIdColumn			 = "ReportUnitID";
	private static final String	   accountColumn				 = "Account";
	private static final String	   rowIndexColumn				 = "RowIndex";
	private static final String	   columnIdColumn				 = "ColumnID";
	private static final String	   valueColumn					 = "Value";
	private static final String	   fieldIdColumn				 = "FieldID";
	private static final String	   tableIdColumn				 = "TableID";

	// errors of the load rows and of the delete rows
	private final ErrorList		   importErrors					 = new ErrorList();
	/**
	 * Both lists are keyed by row index. Cube rows use 0 to n-1 and table rows continue at n, so
	 * with 3 cube rows and 2 table rows the table rows get indices 3 and 4.
	 */
	private final ErrorList		   deleteErrors					 = new ErrorList();

	/** Whether the Instance Documents of reconciliation partners can be opened (by their partners). */
	private Map<UUID, Boolean>	   partnerOpenStates			 = null;

	/**
	 * Constructor. Validates the reportUnitDataToImport and creates warnings and errors if necessary
	 *
	 * @param context
	 *            is the UI context used to show server access errors
	 * @param reportUnitDataToImport
	 *            are the data which will be validated
	 * @param dimensionManager
	 *            provides the representatives of the assigned dimension targets
	 */
	ReportUnitDataValidator(final UIContext context, final AssignmentImportSession reportUnitDataToImport,
			final DimensionManager dimensionManager) {

		// The base class holds the session, context and dimension manager that getReportUnit,
		// getDimensionManager and resolveDependency use, so it must be set up before any check
		// runs.
		super(context, reportUnitDataToImport, dimensionManager);

		// Outside group reporting, partnerOpenStates stays null and checkPartnerDimension skips
		// its partner-open check. It must be loaded before validateAllRows, which reads it.
		if (reportUnitDataToImport.getWorkspaceType().isGroupReporting()) {
			loadPartnerOpenStates(context, reportUnitDataToImport);
		}

		// The returned count of cube delete rows becomes the start index for table delete rows,
		// matching the numbering of the second delete pass in validateAllRows.
		final int rowsChecked = validateCubeDeletes();
		validateTableDeletes(rowsChecked);
		// validateAllRows adds to both lists, so one delete row cell can hold errors from both
		// passes. Callers read the lists only after the constructor returns.
		validateAllRows();
	}

	/**
	 * The first part of the delete mechanism. It checks the cube delete rows of the scriptengine and checks if the
	 * cubeDeleteRows are valid.
	 */
	private int validateCubeDeletes() {
		final AssignmentImportSession reportUnitDataToImport = getReportUnit();
		// Every row advances colIdx, valid or not, so each row keeps the position it has in the
		// script table.
		final ScriptTable st = reportUnitDataToImport.getScriptEngine().getValuesFor(ValueType.CUBE_DELETE);
		int colIdx = 0;
		for (final InputDataRow inputDataRow : st) {
			final String rgID = inputDataRow.getString(reportUnitIdColumn);
			final String fID = inputDataRow.getString(fieldIdColumn);
			// An empty report unit id ends the checks for this row, and the field id is not
			// examined.
			if (StringUtil.isEmpty(rgID)) {
				deleteErrors.addColumnError(colIdx, reportUnitIdColumn, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
			} else {
				// A field id without "*" must resolve through the field assignments. Any id
				// containing "*" is a pattern and is only checked below for matching at least one
				// concept.
				if (!fID.contains("*")) {
					final AssignmentEntry<UUID, IdentifiableView> z = reportUnitDataToImport.getFieldContainer()
							.findAssignment(fID);
					// The lock check needs both the field and the report unit. When the field
					// resolves but the report unit does not, nothing is added here;
					// checkCubeDeleteRows reports the report unit on the same row index.
					if (z != null && reportUnitDataToImport.getReportUnitContainer().findAssignment(rgID) != null) {
						final ConceptElement fe = getConceptElement(z.getTarget());
						final AssignmentEntry<Long, IdentifiableView> reportUnit = reportUnitDataToImport
								.getReportUnitContainer().findAssignment(rgID);
						final InstanceDocumentValueManager idvm = resolveDependency(reportUnitDataToImport.getTreeOID(),
								reportUnit.getTarget());
						// The lock is asked for the row's exact dimension key from
						// collectDimensionElementIds, so a lock on one combination of dimension
						// elements does not block deletes of other combinations.
						final LockState lockStateCube = idvm.isDimensionKeyLockedFor(fe,
								collectDimensionElementIds(fe, inputDataRow), LockType.CHANGE_FACTS);
						// Only two lock states produce errors: ADMIN_LOCK reports missing write
						// permission and IC_LOCK reports IC_DATA_COMPLETED_FOR_CONCEPT_ELEMENT.
						// Any other locked state adds no entry.
						if (lockStateCube.isElementLocked()) {
							if (lockStateCube == LockState.ADMIN_LOCK) {
								deleteErrors.addColumnError(colIdx, fieldIdColumn,
										ReportUnitImportErrorType.NO_WRITE_PERMISSION_FOR_CONCEPT_ELEMENT,
										Text.safeValueOf(fe.getIdentifier()));
							} else if (lockStateCube == LockState.IC_LOCK) {
								deleteErrors.addColumnError(colIdx, fieldIdColumn,
										ReportUnitImportErrorType.IC_DATA_COMPLETED_FOR_CONCEPT_ELEMENT,
										Text.safeValueOf(fe.getIdentifier()));
							}
						}
					} else if (z == null) {// if not found in the importmapping
						deleteErrors.addColumnError(colIdx, fieldIdColumn, ReportUnitImportErrorType.ELEMENT_NOT_FOUND);
					}
				} else {
					// The pattern is resolved against the taxonomy cache. An empty iterator means
					// the delete would match nothing, which is reported as ELEMENT_NOT_FOUND.
					final Iterator<ConceptElement> soonToBeDeletedConceps = ReportUnitDataValidatorUtil
							.getAllSoonToBeDeletedConceptElements(getTaxonomyCache(), fID);
					if (!soonToBeDeletedConceps.hasNext()) {
						deleteErrors.addColumnError(colIdx, fieldIdColumn, ReportUnitImportErrorType.ELEMENT_NOT_FOUND);
					}
				}
			}
			colIdx++;
		}
		// Equals the number of cube delete rows, which is the first index free for table delete
		// rows.
		return colIdx;
	}

	/**
	 * The secound part of the delete mechanism. It checks the tableDeleteRows of the scriptengine and checks if the
	 * tableDeleteRows are valid.
	 */
	private void validateTableDeletes(final int startIndex) {
		final TaxonomyCache taxonomyCache = getTaxonomyCache();
		final AssignmentImportSession reportUnitDataToImport = getReportUnit();
		final ScriptTable st = reportUnitDataToImport.getScriptEngine().getValuesFor(ValueType.TABLE_DELETE);
		// Numbering continues after the cube delete rows; startIndex is the count returned by
		// validateCubeDeletes.
		int colIdx = startIndex;
		for (final InputDataRow inputDataRow : st) {
			final String rgID = inputDataRow.getString(reportUnitIdColumn);
			final String tableColumnId = inputDataRow.getString(columnIdColumn);
			final String tableId = inputDataRow.getString(tableIdColumn);
			if (StringUtil.isEmpty(rgID)) {
				deleteErrors.addColumnError(colIdx, reportUnitIdColumn, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
			} else {
				// The table id selects the mode. An empty id is an error, "*" means all tables and
				// only accepts a column id of "*", and any other value names one table.
				if (StringUtil.isEmpty(tableId)) {
					deleteErrors.addColumnError(colIdx, tableIdColumn, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
				} else if (!tableId.equals("*")) {
					// A column id containing "*" is a pattern. It is only checked for matching at
					// least one node in the taxonomy cache, without looking up a table container.
					if (!tableColumnId.contains("*")) {
						// An unknown table id yields no container. The column lookup is then
						// skipped, and the row gets MISSING_COLUMN_VALUE on TableID, the same
						// error as an empty id.
						final DimensionContainer tableContainer = reportUnitDataToImport.getTableContainers().get(tableId);
						final AssignmentEntry<UUID, IdentifiableView> tableColumn = tableContainer == null ? null
								: tableContainer.findAssignment(tableColumnId);
						if (tableContainer == null) {
							deleteErrors.addColumnError(colIdx, tableIdColumn, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
						} else if (tableColumn != null && reportUnitDataToImport.getReportUnitContainer()
								.findAssignment(rgID) != null) {
							// As for cube deletes, the lock check needs a resolved column and
							// report unit. An unknown report unit is left to checkTableDeleteRows.
							final TableColumnElement tableColumnElement = getTableColumnElement(tableColumn.getTarget());
							final AssignmentEntry<Long, IdentifiableView> reportUnit = reportUnitDataToImport
									.getReportUnitContainer().findAssignment(rgID);
							assert reportUnit != null;
							final InstanceDocumentValueManager instanceDocumentValueManager = resolveDependency(
									reportUnitDataToImport.getTreeOID(), reportUnit.getTarget());
							// Table columns are checked without a dimension key, and any locked
							// state, whatever its kind, is reported as missing write permission.
							final LockState ls = instanceDocumentValueManager.isElementLockedFor(tableColumnElement,
									LockType.CHANGE_FACTS);
							if (ls.isElementLocked()) {
								deleteErrors.addColumnError(colIdx, columnIdColumn,
										ReportUnitImportErrorType.NO_WRITE_PERMISSION_FOR_TABLE_COLUMN_ELEMENT,
										Text.safeValueOf(tableColumnElement.getIdentifier()));
							}
						} else if (tableColumn == null) {
							// Reached only when the table exists but the column id has no
							// assignment in it.
							deleteErrors.addColumnError(colIdx, columnIdColumn,
									ReportUnitImportErrorType.ELEMENT_NOT_FOUND);
						}
					} else {
						// wildcard column id: it has to match at least one column
						final Iterator<?> soonToBeDeletedDomnodes = ReportUnitDataValidatorUtil
								.getAllSoonToBeDeletedDomNodes(taxonomyCache, tableColumnId);
						if (!soonToBeDeletedDomnodes.hasNext()) {
							deleteErrors.addColumnError(colIdx, columnIdColumn,
									ReportUnitImportErrorType.ELEMENT_NOT_FOUND);
						}
					}
				} else {
					// Example: TableID "*" with ColumnID "*" passes, while TableID "*" with
					// ColumnID "C1" gets UNEXPECTED_COLUMN_VALUE on ColumnID.
					if (!tableColumnId.equals("*")) {
						deleteErrors.addColumnError(colIdx, columnIdColumn,
								ReportUnitImportErrorType.UNEXPECTED_COLUMN_VALUE);
					}
				}
			}
			colIdx++;
		}
	}

	/**
	 * True when either list holds an error that ErrorList classes as critical.
	 */
	boolean hasCriticalError() {
		return importErrors.hasCriticalError() || deleteErrors.hasCriticalError();
	}

	/**
	 * Combines both lists in the same way as hasCriticalError, for warnings that ErrorList marks
	 * as IC relevant.
	 */
	boolean hasIcRelevantWarning() {
		return importErrors.hasIcRelevantWarning() || deleteErrors.hasIcRelevantWarning();
	}

	/**
	 * The field itself is returned, so checks that pass getImportErrors() or getDeleteErrors()
	 * write into the same list as checks that use the field directly.
	 */
	ErrorList getImportErrors() {
		return importErrors;
	}

	ErrorList getDeleteErrors() {
		return deleteErrors;
	}

	private void loadPartnerOpenStates(final UIContext context, final AssignmentImportSession reportUnitDataToImport) {
		try {
			// Reads, per partner UUID, whether that partner's instance document is open or can be
			// opened, for the tree of this session.
			final InstanceDocumentCollectionServlet instanceDocumentCollectionService = ServletAccess
					.get(InstanceDocumentCollectionServlet.class);

			partnerOpenStates = instanceDocumentCollectionService.readPartnerIsOpenOrCanBeOpenedMap(
					reportUnitDataToImport.getTreeId());
		} catch (final ServerAccessException e) {
			// On a server error the message is shown and partnerOpenStates stays null, so
			// validation goes on without the partner-open check instead of failing.
			ServerAccessUIUtil.showErrorMessage(context, e);
		}
	}

	private void validateAllRows() {
		final AssignmentImportSession reportUnitDataToImport = getReportUnit();
		final DimensionContainer fieldContainer = reportUnitDataToImport.getFieldContainer();
		final DimensionContainer reportUnitContainer = reportUnitDataToImport.getReportUnitContainer();

		int rowCounter = 0;

		// The returned counter is the first index for table load rows.
		rowCounter = checkCubeLoadRows(reportUnitDataToImport, fieldContainer, reportUnitContainer, rowCounter);
		checkTableLoadRows(reportUnitDataToImport, reportUnitContainer, rowCounter);

		// the delete rows are counted separately
		rowCounter = 0;

		// Numbered exactly like validateCubeDeletes and validateTableDeletes, so both delete
		// passes address the same rows in deleteErrors.
		rowCounter = checkCubeDeleteRows(reportUnitDataToImport, fieldContainer, reportUnitContainer, rowCounter);
		checkTableDeleteRows(reportUnitDataToImport, reportUnitContainer, rowCounter);
	}

	private void checkTableDeleteRows(final AssignmentImportSession reportUnitDataToImport,
			final DimensionContainer reportUnitContainer, int rowCounter) {

		// Unlike the load pass, every column of a table delete row is checked even after an
		// earlier one failed, so one row can collect several errors.
		final ScriptTable tableDeleteRows = reportUnitDataToImport.getScriptEngine().getValuesFor(ValueType.TABLE_DELETE);
		for (final InputDataRow inputDataRow : tableDeleteRows) {
			final String reportUnitId = inputDataRow.getString(reportUnitIdColumn);
			final String columnId = inputDataRow.getString(columnIdColumn);
			final String rowIndex = inputDataRow.getString(rowIndexColumn);

			if (StringUtil.isEmpty(reportUnitId)) {
				deleteErrors.addColumnError(rowCounter, reportUnitIdColumn, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
			} else if (reportUnitId.equals("*")) {
				checkClosedReportUnits(rowCounter);

				if (getReportUnit().getInstanceDocument() != null) {
					deleteErrors.addColumnError(rowCounter, reportUnitIdColumn,
							ReportUnitImportErrorType.WRONG_REPORT_UNIT_IN_DELETE_CONTEXT, Text.valueOf("*"));
				}

			} else {
				final AssignmentEntry<Long, IdentifiableView> reportUnit = reportUnitContainer
						.findAssignment(reportUnitId);
				if (reportUnit == null) {
					deleteErrors.addColumnError(rowCounter, reportUnitIdColumn,
							ReportUnitImportErrorType.REPORT_UNIT_NOT_FOUND, Text.valueOf(reportUnitId));
				} else {
					// getDeleteErrors returns the same object as deleteErrors, so the closed-state
					// error joins the row's other delete errors.
					checkReportUnitOpen(rowCounter, reportUnit.getTarget(), getDeleteErrors());

					addReportUnitMismatchError(deleteErrors, ReportUnitImportErrorType.WRONG_REPORT_UNIT_IN_DELETE_CONTEXT, rowCounter,
							reportUnit);
				}
			}

			// The column id only has to be non-empty here; it is resolved in validateTableDeletes.
			if (StringUtil.isEmpty(columnId)) {
				deleteErrors.addColumnError(rowCounter, columnIdColumn, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
			}

			// For delete rows "*" is a valid row index. An empty index gets two entries:
			// UNEXPECTED_COLUMN_VALUE from checkRowIndex and MISSING_COLUMN_VALUE below.
			checkRowIndex(rowCounter, rowIndex, false);
			if (StringUtil.isEmpty(rowIndex)) {
				deleteErrors.addColumnError(rowCounter, rowIndexColumn, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
			}

			rowCounter++;
		}
	}

	private int checkCubeDeleteRows(final AssignmentImportSession reportUnitDataToImport,
			final DimensionContainer cubeContainer, final DimensionContainer reportUnitContainer, int rowCounter) {

		// This pass checks that the report unit exists, is open and matches the selected instance
		// document, but only checks the field id for presence. An empty report unit id skips the
		// report unit checks, but the field id is still checked.
		final ScriptTable st = reportUnitDataToImport.getScriptEngine().getValuesFor(ValueType.CUBE_DELETE);
		for (final InputDataRow inputDataRow : st) {

			final String reportUnitId = inputDataRow.getString(reportUnitIdColumn);
			final String cubeId = inputDataRow.getString(fieldIdColumn);
			if (StringUtil.isEmpty(reportUnitId)) {
				deleteErrors.addColumnError(rowCounter, reportUnitIdColumn, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
			} else {
				// Uses the same wildcard rules as checkTableDeleteRows.
				if (reportUnitId.equals("*")) {
					checkClosedReportUnits(rowCounter);

					if (getReportUnit().getInstanceDocument() != null) {
						deleteErrors.addColumnError(rowCounter, reportUnitIdColumn,
								ReportUnitImportErrorType.WRONG_REPORT_UNIT_IN_DELETE_CONTEXT, Text.valueOf("*"));
					}
				} else if (reportUnitContainer.findAssignment(reportUnitId) == null) {
					deleteErrors.addColumnError(rowCounter, reportUnitIdColumn,
							ReportUnitImportErrorType.REPORT_UNIT_NOT_FOUND, Text.valueOf(reportUnitId));
				} else {
					// The second lookup fetches the entry that the preceding test found; the
					// assert relies on both calls giving the same non-null result.
					final AssignmentEntry<Long, IdentifiableView> reportUnit = reportUnitContainer
							.findAssignment(reportUnitId);
					assert reportUnit != null;

					checkReportUnitOpen(rowCounter, reportUnit.getTarget(), getDeleteErrors());
					addReportUnitMismatchError(deleteErrors, ReportUnitImportErrorType.WRONG_REPORT_UNIT_IN_DELETE_CONTEXT, rowCounter,
							reportUnit);
				}
			}

			// Checked whatever the report unit outcome, so an empty report unit id and an empty
			// field id are both reported on the same row.
			if (StringUtil.isEmpty(cubeId)) {
				deleteErrors.addColumnError(rowCounter, fieldIdColumn, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
			}

			rowCounter++;
		}
		return rowCounter;
	}

	private void checkTableLoadRows(final AssignmentImportSession reportUnitDataToImport,
			final DimensionContainer reportUnitContainer, int rowCounter) {

		// Only rows whose table id has a container are validated. A row with an unknown or empty
		// table id gets one error on TableID and nothing else, yet still takes a row index.
		if (!reportUnitDataToImport.getScriptEngine().getValuesFor(ValueType.TABLE_LOAD).isEmpty()) {
			final ScriptTable st = reportUnitDataToImport.getScriptEngine().getValuesFor(ValueType.TABLE_LOAD);
			for (final InputDataRow inputDataRow : st) {
				final DimensionContainer tableContainer = reportUnitDataToImport.getTableContainers()
						.get(inputDataRow.getString(tableIdColumn));
				if (tableContainer != null) {
					final String reportUnitId = inputDataRow.getString(reportUnitIdColumn);
					final String columnId = inputDataRow.getString(columnIdColumn);
					final String rowIndex = inputDataRow.getString(rowIndexColumn);

					// checkRequiredColumns returns true when any of the four columns is absent or
					// empty. The lookups and value checks are then skipped, but the row index is
					// still checked below.
					if (!checkRequiredColumns(rowCounter, inputDataRow, tableIdColumn, columnIdColumn, rowIndexColumn,
							reportUnitIdColumn)) {
						final AssignmentEntry<Long, IdentifiableView> reportUnit = reportUnitContainer
								.findAssignment(reportUnitId);
						final AssignmentEntry<UUID, IdentifiableView> tableColumn = tableContainer
								.findAssignment(columnId);
						// A value entry can only be built when both lookups succeed. Otherwise
						// each failed lookup is reported on its own column.
						if (reportUnit != null && tableColumn != null) {
							final Long rgId = reportUnit.getTarget();
							addReportUnitMismatchError(importErrors, ReportUnitImportErrorType.WRONG_REPORT_UNIT_IN_IMPORT_CONTEXT,
									rowCounter, reportUnit);
							checkReportUnitOpen(rowCounter, rgId, getImportErrors());
							final TableColumnElement tableColumnElement = getTableColumnElement(tableColumn.getTarget());
							// The value manager for this tree and report unit creates the entry
							// whose type selects the checker in checkValueEntry.
							final InstanceDocumentValueManager idvm = resolveDependency(getReportUnit().getTreeOID(),
									rgId.longValue());
							final InstanceDocumentValueEntry ide = idvm.createValueEntry(tableColumnElement);
							final String value = inputDataRow.getString(valueColumn);
							// A locked table column is reported whatever the kind of lock, before
							// the value itself is checked.
							if (resolveDependency(reportUnitDataToImport.getTreeOID(), rgId.longValue())
									.isElementLockedFor(tableColumnElement, LockType.CHANGE_FACTS).isElementLocked()) {
								importErrors.addColumnError(rowCounter, columnIdColumn,
										ReportUnitImportErrorType.NO_WRITE_PERMISSION_FOR_TABLE_COLUMN_ELEMENT,
										Text.safeValueOf(tableColumnElement.getIdentifier()));
							}
							// An empty value skips the type checks, so a table row may carry only
							// its position and column. Cube load rows have no such exemption.
							if (value != null && !value.isEmpty()) {
								checkValueEntry(rowCounter, rgId, ide, tableColumnElement, inputDataRow, idvm);
							}
						} else {
							if (reportUnit == null) {
								importErrors.addColumnError(rowCounter, reportUnitIdColumn,
										ReportUnitImportErrorType.REPORT_UNIT_NOT_FOUND, Text.valueOf(reportUnitId));
							}
							if (tableColumn == null) {
								importErrors.addColumnError(rowCounter, columnIdColumn,
										ReportUnitImportErrorType.ELEMENT_NOT_FOUND);
							}
						}
					}
					// Import rows need a row index made only of digits; "*" is refused here.
					checkRowIndex(rowCounter, rowIndex, true);
				} else {
					importErrors.addColumnError(rowCounter, tableIdColumn, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
				}
				rowCounter++;
			}
		}
	}

	private int checkCubeLoadRows(final AssignmentImportSession reportUnitDataToImport,
			final DimensionContainer cubeContainer, final DimensionContainer reportUnitContainer, int rowCounter) {

		final ScriptTable st = reportUnitDataToImport.getScriptEngine().getValuesFor(ValueType.CUBE_LOAD);
		// The checks form one else-if chain, so a row reports only its first failure: empty report
		// unit id, empty field id, unknown report unit, then unknown field. Only a row that passes
		// all four reaches the value checks.
		for (final InputDataRow inputDataRow : st) {
			final String reportUnitId = inputDataRow.getString(reportUnitIdColumn);
			final String cubeId = inputDataRow.getString(fieldIdColumn);

			if (StringUtil.isEmpty(reportUnitId)) {
				importErrors.addColumnError(rowCounter, reportUnitIdColumn, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
			} else if (StringUtil.isEmpty(cubeId)) {
				importErrors.addColumnError(rowCounter, fieldIdColumn, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
			} else if (reportUnitContainer.findAssignment(reportUnitId) == null) {
				importErrors.addColumnError(rowCounter, reportUnitIdColumn, ReportUnitImportErrorType.REPORT_UNIT_NOT_FOUND,
						Text.valueOf(reportUnitId));
			} else if (cubeContainer.findAssignment(cubeId) == null) {
				importErrors.addColumnError(rowCounter, fieldIdColumn, ReportUnitImportErrorType.ELEMENT_NOT_FOUND);
			} else {
				final AssignmentEntry<Long, IdentifiableView> reportUnit = reportUnitContainer
						.findAssignment(reportUnitId);
				final AssignmentEntry<UUID, IdentifiableView> cube = cubeContainer.findAssignment(cubeId);
				assert reportUnit != null && cube != null;
				final Long rgId = reportUnit.getTarget();
				// Mismatch and closed-state errors do not stop the value checks. One row can
				// therefore list a wrong report unit, a closed report unit and a format problem
				// together.
				addReportUnitMismatchError(importErrors, ReportUnitImportErrorType.WRONG_REPORT_UNIT_IN_IMPORT_CONTEXT, rowCounter,
						reportUnit);
				checkReportUnitOpen(rowCounter, rgId, importErrors);
				final ConceptElement cubeConcept = getConceptElement(cube.getTarget());
				final InstanceDocumentValueManager idv = resolveDependency(getReportUnit().getTreeOID(), rgId);
				// The entry returned by createValueEntry selects the type checker. The concept is
				// passed along for decimals, data type names and dimensions.
				final InstanceDocumentValueEntry ide = idv.createValueEntry(cubeConcept);
				checkValueEntry(rowCounter, rgId, ide, cubeConcept, inputDataRow, idv);

			}

			rowCounter++;
		}
		return rowCounter;
	}

	/**
	 * Adds an error if a report unit other than the selected instance document is given in the row.
	 *
	 * @param errorList
	 *            is the list the error is added to
	 * @param type
	 *            is the type of the error
	 * @param rowCount
	 *            is the actual row which is checked for warnings or errors
	 * @param reportUnit
	 *            is the assignment of the report unit of the row
	 */
	private void addReportUnitMismatchError(final ErrorList errorList, final ReportUnitImportErrorType type,
			final int rowCount, final AssignmentEntry<Long, IdentifiableView> reportUnit) {
		// With no selected instance document, any report unit is accepted. Otherwise the row's
		// target is compared with the document's object id, and the error text is the dimension
		// manager's representative for the report unit rather than the raw id.
		final IdentifiableView instanceDocument = getReportUnit().getInstanceDocument();
		if (instanceDocument != null && !Util.equals(Long.valueOf(instanceDocument.getObjectID()), reportUnit.getTarget())) {
			errorList.addColumnError(rowCount, reportUnitIdColumn, type, TextBlock.safeValueOf(getDimensionManager()
					.getOrCreateProvider(DimensionType.REPORTUNIT.name(), null)
					.getTargetRepresentative(reportUnit.getTarget()).toString()));
		}
	}

	/**
	 * Checks if the selected model are closed and add an error to the coloumn if true.
	 *
	 * @param rowCount
	 *            is the actual row which is checked for warnings or errors
	 */
	private void checkClosedReportUnits(final int rowCount) {
		// Every key of the state map is checked on the same row. With three closed report units,
		// the row's ReportUnitID cell receives three REPORT_UNIT_CLOSED entries.
		for (final Long rgId : getInstanceDocumentStates().keySet()) {
			checkReportUnitOpen(rowCount, rgId, getDeleteErrors());
		}
	}

	/**
	 * Checks if the selected model are closed and add an error to the coloumn if true.
	 *
	 * @param rowCount
	 *            is the actual row which is checked for warnings or errors
	 * @param rgId
	 *            is the id of the report unit
	 * @param errorList
	 *            is the list the error is added to
	 */
	private void checkReportUnitOpen(final int rowCount, final Long rgId, final ErrorList errorList) {
		// A report unit missing from the state map yields null, which is not OPEN, so it is also
		// reported as closed.
		if ((InstanceDocumentState) getInstanceDocumentStates().get(rgId) != InstanceDocumentState.OPEN) {
			errorList.addColumnError(rowCount, reportUnitIdColumn, ReportUnitImportErrorType.REPORT_UNIT_CLOSED);
		}
	}

	private boolean checkValueEntry(final int rowCount, final Long rgId, final InstanceDocumentValueEntry ide,
			final ValueEntryElement fieldElement, final InputDataRow row, final InstanceDocumentValueManager idvm) {
		// check lock value

		if (fieldElement instanceof ConceptElement) {
			// Table columns are not concepts and skip this check; checkTableLoadRows checks their
			// lock itself.
			checkConceptLock(rowCount, (ConceptElement) fieldElement, idvm, row);
		}

		// check the value by the type of the value entry
		if (ide instanceof MultiDimensionalValueEntry) {
			// The first matching instanceof test wins, so the order of the branches decides which
			// checker runs if one entry type extends another. A multi-dimensional entry first
			// checks its dimension columns and then re-enters this method with a single-dimension
			// entry.
			checkMultiDimensionalValue(rowCount, rgId.longValue(), (ConceptElement) fieldElement, row, idvm);
		} else if (ide instanceof AbstractNumberValueEntry) {
			checkNumberValue(rowCount, fieldElement, row, idvm);
		} else if (ide instanceof SingleDocumentValueEntry) {
			checkSingleDocumentValue(rowCount, (ConceptElement) fieldElement, row, idvm);
		} else if (ide instanceof ValuePerTransactionValueEntry) {
			checkValuePerTransaction(rowCount, (ConceptElement) fieldElement, row, idvm);
		} else if (ide instanceof SingleItemValueEntry) {
			checkSingleItemValue(rowCount, (ConceptElement) fieldElement, row, idvm);
		} else if (ide instanceof ValuePerAccountPerTransactionValueEntry) {
			checkValuePerAccountPerTransaction(rowCount, (ConceptElement) fieldElement, row, idvm);
		} else if (ide instanceof ValuePerAccountValueEntry) {
			checkValuePerAccount(rowCount, (ConceptElement) fieldElement, row, idvm);
		} else if (ide instanceof AccountWithShareholderIDValueEntry) {
			checkAccountWithShareholder(rowCount, (ConceptElement) fieldElement, row, idvm);
		} else if (ide instanceof SingleItemPercentageValueEntry) {
			// The percentage checkers take no value manager, because checkNumberFormat reads the
			// decimals from the element itself.
			checkSingleItemPercentage(rowCount, (ConceptElement) fieldElement, row);
		} else if (ide instanceof PercentageValueEntry) {
			checkPercentageValue(rowCount, fieldElement, row);
		} else if (ide instanceof DateTimeValueEntry) {
			checkDateTimeValue(rowCount, fieldElement, row);
		} else if (ide instanceof DateValueEntry) {
			checkDateValue(rowCount, fieldElement, row);
		} else if (ide instanceof TimeValueEntry) {
			checkTimeValue(rowCount, fieldElement, row);
		} else if (ide instanceof SingleLineTextValueEntry) {
			checkSingleLineText(rowCount, row);
		} else if (ide instanceof SingleChoiceValueEntry || ide instanceof MultipleChoiceValueEntry) {
			checkChoiceValue(rowCount, fieldElement, row);
		} else if (ide instanceof BooleanValueEntry) {
			checkBooleanValue(rowCount, fieldElement, row);
		}

		// An empty expected list makes every non-empty Dim_ column on the row an error.
		if (fieldElement instanceof ConceptElement && !((ConceptElement) fieldElement).hasMultiDimensionalDrillDown()) {
			// no multiDimensional element but dimension specified
			checkUnexpectedDimensions(rowCount, row, Collections.emptyList());
		}
		return false;
	}

	private void checkConceptLock(final int rowCount, final ConceptElement fieldElement,
			final InstanceDocumentValueManager idvm, final InputDataRow inputDataRow) {
		// Applies the same lock rules as validateCubeDeletes but writes to importErrors. The row's
		// dimension key is asked for CHANGE_FACTS, ADMIN_LOCK and IC_LOCK each map to one error,
		// and other locked states add none.
		final LockState ls = idvm.isDimensionKeyLockedFor(fieldElement, collectDimensionElementIds(fieldElement,
				inputDataRow), LockType.CHANGE_FACTS);
		if (ls.isElementLocked()) {
			if (ls == LockState.ADMIN_LOCK) {
				importErrors.addColumnError(rowCount, fieldIdColumn,
						ReportUnitImportErrorType.NO_WRITE_PERMISSION_FOR_CONCEPT_ELEMENT,
						Text.safeValueOf(fieldElement.getIdentifier()));
			} else if (ls == LockState.IC_LOCK) {
				importErrors.addColumnError(rowCount, fieldIdColumn,
						ReportUnitImportErrorType.IC_DATA_COMPLETED_FOR_CONCEPT_ELEMENT,
						Text.safeValueOf(fieldElement.getIdentifier()));
			}
		}
	}

	private void checkSingleItemPercentage(final int rowCount, final ConceptElement fieldElement,
			final InputDataRow inputDataRow) {
		// Both Value and ItemDescription must be non-empty, and the number format is still checked
		// after a missing column is reported.
		checkRequiredColumns(rowCount, inputDataRow, valueColumn, "ItemDescription");
		checkNumberFormat(rowCount, fieldElement, inputDataRow);
	}

	private void checkDateTimeValue(final int rowCount, final ValueEntryElement fieldElement,
			final InputDataRow inputDataRow) {
		// The value is split on single spaces into a day part and an optional time part. For
		// example, a day and a time separated by one space give two parts, and a day alone gives
		// one. More than two parts is a format error.
		final String value = inputDataRow.getString(valueColumn);
		final String[] valueArray = value.split(" ");
		try {
			if (valueArray.length > 2) {
				importErrors.addColumnError(rowCount, valueColumn, ReportUnitImportErrorType.WRONG_FORMAT, fieldElement
						.getDataType().getName());
			}
		} catch (final WriteFactsException e) {
			throw e;
		}

		// The first two parts are parsed even after the too-many-parts error. A failure adds
		// WRONG_FORMAT with the element's data type name, so one cell can get two such entries.
		try {
			ReportUnitValidationUtil.getDayFromString(valueArray[0]);
			if (valueArray.length > 1) {
				ReportUnitValidationUtil.getTimeFromString(valueArray[1], fieldElement, valueColumn);
			}
		} catch (final WriteFactsException e) {
			importErrors.addColumnError(rowCount, valueColumn, ReportUnitImportErrorType.WRONG_FORMAT, fieldElement
					.getDataType().getName());
		}

	}

	private void checkPercentageValue(final int rowCount, final ValueEntryElement fieldElement,
			final InputDataRow inputDataRow) {
		// checkNumberFormat strips percent signs, so "12.5%" and "12.5" are parsed alike.
		checkRequiredColumns(rowCount, inputDataRow, valueColumn);

		checkNumberFormat(rowCount, fieldElement, inputDataRow);

	}

	private void checkChoiceValue(final int rowCount, final ValueEntryElement fieldElement,
			final InputDataRow inputDataRow) {
		// Single and multiple choice entries share this path. checkSelectedEnumValues splits the
		// value into identifiers.
		checkRequiredColumns(rowCount, inputDataRow, valueColumn);

		checkSelectedEnumValues(rowCount, fieldElement, inputDataRow);

	}

	private void checkSelectedEnumValues(final int rowCount, final ValueEntryElement fieldElement,
			final InputDataRow inputDataRow) {
		// The report unit id is read from the row again. The asserts rely on the caller having
		// resolved it before any value check runs.
		final String rgId = inputDataRow.getString(reportUnitIdColumn);

		assert !StringUtil.isEmpty(rgId);
		final AssignmentEntry<Long, IdentifiableView> reportUnit = getReportUnit().getReportUnitContainer()
				.findAssignment(rgId);
		assert reportUnit != null;
		// The target becomes an OID so it can be compared with the instance documents a selectable
		// element is limited to.
		final OID instanceDocumentOID = OID.valueOf(reportUnit.getTarget());

		final String concatenatedSelectedElements = inputDataRow.getString(valueColumn);
		if (!StringUtil.isEmpty(concatenatedSelectedElements)) {
			// Example: "A, B" splits into "A" and " B". Each part is trimmed before it is compared
			// with the selectable identifiers, but the error text carries the untrimmed part.
			final String[] selectedElementValues = concatenatedSelectedElements.split(",");

			for (final String selectedElementValue : selectedElementValues) {
				SelectableListElement selectedElement = null;
				for (final SelectableListElement sle : fieldElement.getSelectedEnum().getSelectableListElements()) {
					if (Util.equals(selectedElementValue.trim(), sle.getIdentifier())) {
						selectedElement = sle;
						break;
					}
				}
				// Unknown identifiers and identifiers limited to other instance documents get
				// different errors. An element marked for all instance documents is accepted for
				// every report unit.
				if (selectedElement == null) {
					importErrors.addColumnError(rowCount, valueColumn,
							ReportUnitImportErrorType.SELECTION_ELEMENT_NOT_FOUND,
							Text.valueOf(selectedElementValue));
				} else if (!selectedElement.isAllInstanceDocuments()
						&& !selectedElement.getInstanceDocuments().contains(instanceDocumentOID)) {
					importErrors.addColumnError(rowCount, valueColumn,
							ReportUnitImportErrorType.SELECTION_ELEMENT_RESTRICTED,
							Text.valueOf(selectedElementValue));
				}
			}
		}
	}

	private void checkValuePerAccountPerTransaction(final int rowCount, final ConceptElement conceptElement,
			final InputDataRow inputDataRow, final InstanceDocumentValueManager idvm) {
		// Account must be non-empty. Value and TransactionValue are parsed as numbers, the
		// currency must name exactly one transaction currency, and in local currency both values
		// must be equal.
		final List<String> requiredColumns = Arrays.asList(accountColumn);

		checkMissingColumns(rowCount, inputDataRow, requiredColumns);

		checkNumberColumn(rowCount, conceptElement, inputDataRow, valueColumn, idvm);
		checkNumberColumn(rowCount, conceptElement, inputDataRow, transactionValueColumn, idvm);
		checkCurrencyColumn(rowCount, inputDataRow, transactionCurrencyIdColumn, idvm);
		checkTransactionValueMatches(rowCount, inputDataRow, idvm);

	}

	private void checkValuePerAccount(final int rowCount, final ConceptElement conceptElement,
			final InputDataRow inputDataRow, final InstanceDocumentValueManager idvm) {
		// Only Account is required by name. checkNumberColumn reports Value as missing only when
		// the column is absent, so an empty Value passes.
		final List<String> requiredColumns = Arrays.asList(accountColumn);

		checkMissingColumns(rowCount, inputDataRow, requiredColumns);

		checkNumberColumn(rowCount, conceptElement, inputDataRow, valueColumn, idvm);

	}

	private void checkAccountWithShareholder(final int rowCount, final ConceptElement conceptElement,
			final InputDataRow inputDataRow, final InstanceDocumentValueManager idvm) {
		// Applies the same column rules as checkValuePerAccount: a non-empty Account and, when
		// present and non-empty, a parsable number in Value.
		final List<String> requiredColumns = Arrays.asList(accountColumn);

		checkMissingColumns(rowCount, inputDataRow, requiredColumns);

		checkNumberColumn(rowCount, conceptElement, inputDataRow, valueColumn, idvm);

	}

	private void checkSingleLineText(final int rowCount, final InputDataRow inputDataRow) {
		// Single line text only has to be non-empty; its content is not checked otherwise.
		checkRequiredColumns(rowCount, inputDataRow, valueColumn);
	}

	private void checkBooleanValue(final int rowCount, final ValueEntryElement fieldElement,
			final InputDataRow inputDataRow) {

		// checkRequiredColumns returns true when Value is absent or empty. Returning then keeps
		// the comparison below from reading a missing value.
		if (checkRequiredColumns(rowCount, inputDataRow, valueColumn)) {
			return;
		}

		final String value = inputDataRow.getString(valueColumn);

		// Case is ignored, so "true", "False" and "TRUE" pass, while "1", "yes" or " true" with a
		// leading space are format errors.
		if (!value.equalsIgnoreCase("TRUE") && !value.equalsIgnoreCase("FALSE")) {
			importErrors.addColumnError(rowCount, valueColumn, ReportUnitImportErrorType.WRONG_FORMAT, fieldElement
					.getDataType().getName());
		}
	}

	private void checkTimeValue(final int rowCount, final ValueEntryElement fieldElement,
			final InputDataRow inputDataRow) {
		// checkTimeColumn adds its own missing-column error only when the cell has no critical
		// error yet. When the column exists, it reports a time that does not parse.
		checkRequiredColumns(rowCount, inputDataRow, valueColumn);

		checkTimeColumn(rowCount, fieldElement, inputDataRow, valueColumn);
	}

	private void checkDateValue(final int rowCount, final ValueEntryElement fieldElement,
			final InputDataRow inputDataRow) {
		// Follows the same two steps as checkTimeValue, using the day parser of checkDateColumn.
		checkRequiredColumns(rowCount, inputDataRow, valueColumn);

		checkDateColumn(rowCount, fieldElement, inputDataRow, valueColumn);
	}

	private void checkSingleItemValue(final int rowCount, final ConceptElement conceptElement,
			final InputDataRow inputDataRow, final InstanceDocumentValueManager idvm) {
		// ItemDescription is required, and Value is parsed as a number when present and non-empty.
		final List<String> requiredColumns = Arrays.asList("ItemDescription");

		checkMissingColumns(rowCount, inputDataRow, requiredColumns);

		checkNumberColumn(rowCount, conceptElement, inputDataRow, valueColumn, idvm);

	}

	private void checkValuePerTransaction(final int rowCount, final ConceptElement conceptElement,
			final InputDataRow inputDataRow, final InstanceDocumentValueManager idvm) {
		// An absent TransactionCurrencyID column is reported by both checkMissingColumns and
		// checkCurrencyColumn. A present value must name exactly one transaction currency of the
		// document.
		final List<String> requiredColumns = Arrays.asList(transactionCurrencyIdColumn);

		checkMissingColumns(rowCount, inputDataRow, requiredColumns);

		// required value
		checkNumberColumn(rowCount, conceptElement, inputDataRow, valueColumn, idvm);
		// required value
		checkNumberColumn(rowCount, conceptElement, inputDataRow, transactionValueColumn, idvm);
		checkCurrencyColumn(rowCount, inputDataRow, transactionCurrencyIdColumn, idvm);
		checkTransactionValueMatches(rowCount, inputDataRow, idvm);
	}

	private void checkCurrencyColumn(final int rowCount, final InputDataRow inputDataRow, final String currencyColName,
			final InstanceDocumentValueManager idvm) {
		if (inputDataRow.getMetaData().containsColumnNameInsecure(currencyColName)) {
			// Counts the document's transaction currencies whose name equals the row value. Zero
			// gives CURRENCY_NOT_FOUND, more than one gives CURRENCY_NOT_UNIQUE, and exactly one
			// passes. Example: two currencies with that name give a count of 2.
			int amountCurrencies = 0;
			final String value = inputDataRow.getString(currencyColName);

			for (final InstanceDocumentCurrency idc : idvm.getTransactionCurrencies()) {
				if (Util.equals(idc.getCurrencyName(), Name.safeValueOf(value))) {
					amountCurrencies++;
				}
			}

			if (amountCurrencies == 0) {
				importErrors.addColumnError(rowCount, currencyColName,
						ReportUnitImportErrorType.CURRENCY_NOT_FOUND);
			} else if (amountCurrencies > 1) {
				importErrors.addColumnError(rowCount, currencyColName,
						ReportUnitImportErrorType.CURRENCY_NOT_UNIQUE);
			}
		} else {
			// Unlike checkNumberColumn, an absent column is reported here even if the cell already
			// has an error.
			importErrors.addColumnError(rowCount, currencyColName,
					ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
		}
	}

	private void checkSingleDocumentValue(final int rowCount, final ConceptElement conceptElement,
			final InputDataRow inputDataRow, final InstanceDocumentValueManager idvm) {
		// ReconciliationID is required. TransactionDate is optional and is parsed as a day only
		// when its column exists and is non-empty.
		final List<String> requiredColumns = Arrays.asList(reconciliationIdColumn);

		checkMissingColumns(rowCount, inputDataRow, requiredColumns);

		// required value
		checkNumberColumn(rowCount, conceptElement, inputDataRow, valueColumn, idvm);
		if (inputDataRow.getMetaData().containsColumnNameInsecure(transactionDateColumn)
				&& !StringUtil.isEmpty(inputDataRow.getString(transactionDateColumn))) {
			checkDateColumn(rowCount, conceptElement, inputDataRow, transactionDateColumn);
		}

		checkCurrencyColumn(rowCount, inputDataRow, transactionCurrencyIdColumn, idvm);

		checkTransactionValueMatches(rowCount, inputDataRow, idvm);
	}

	/**
	 * If transaction currency and local currency are the same, transaction value must equals value
	 *
	 * @param rowCount
	 * @param inputDataRow
	 * @param idvm
	 */
	private void checkTransactionValueMatches(final int rowCount, final InputDataRow inputDataRow,
			final InstanceDocumentValueManager idvm) {

		// Applies only when both columns exist and the row's transaction currency is the
		// document's local currency.
		if (inputDataRow.getMetaData().containsColumnNameInsecure(transactionCurrencyIdColumn)
				&& inputDataRow.getMetaData().containsColumnNameInsecure(transactionValueColumn) && Util.equals(
						Name.safeValueOf(inputDataRow.getString(transactionCurrencyIdColumn)), idvm
								.getLocalCurrency().getCurrencyName())) {

			final String transactionValueString = inputDataRow.getString(transactionValueColumn);
			final String valueString = inputDataRow.getString(valueColumn);

			// The raw strings are compared, not parsed numbers: "100" and "100.00" differ and mark
			// both cells. An empty side skips the check.
			if (!StringUtil.isEmpty(transactionValueString) && !StringUtil.isEmpty(valueString)
					&& !Util.equals(transactionValueString, valueString)) {
				importErrors.addColumnError(rowCount, transactionValueColumn,
						ReportUnitImportErrorType.DIFFERENT_TRANSACTION_CURRENCY_VALUE);
				importErrors.addColumnError(rowCount, valueColumn,
						ReportUnitImportErrorType.DIFFERENT_TRANSACTION_CURRENCY_VALUE);
			}
		}
	}

	private void checkNumberValue(final int rowCount, final ValueEntryElement fieldElement,
			final InputDataRow inputDataRow, final InstanceDocumentValueManager idvm) {

		// An absent or empty Value is reported here. checkNumberColumn then parses a non-empty
		// value using the decimals InstanceDocumentEditorUtil gives for this element and value
		// manager.
		checkRequiredColumns(rowCount, inputDataRow, valueColumn);

		checkNumberColumn(rowCount, fieldElement, inputDataRow, valueColumn, idvm);
	}

	private void checkMultiDimensionalValue(final int rowCount, final long reportUnitId,
			final ConceptElement conceptElement, final InputDataRow inputDataRow, final InstanceDocumentValueManager idvm) {
		// Each dimension expects a column named "Dim_" plus its identifier. A concept with
		// dimensions D1 and D2 expects non-empty Dim_D1 and Dim_D2 and no other non-empty Dim_
		// column.
		final List<String> expectedColumnNames = new ArrayList<String>();
		for (final DimensionElement de : conceptElement.getDimensionList()) {
			expectedColumnNames.add("Dim_" + de.getIdentifier());
		}
		checkMissingDimensions(rowCount, inputDataRow, expectedColumnNames);
		checkUnexpectedDimensions(rowCount, inputDataRow, expectedColumnNames);
		// The lock and partner checks only look at Dim_ columns that exist; missing ones were
		// reported just above.
		checkDimensionElementLocks(rowCount, inputDataRow, conceptElement, reportUnitId, idvm);
		checkPartnerDimension(rowCount, inputDataRow, conceptElement, idvm);

		// The value is checked by re-entering checkValueEntry with the entry
		// createSingleDimValueEntry returns, so the same type dispatch applies to one dimension
		// combination.
		final InstanceDocumentValueEntry ide = idvm.createSingleDimValueEntry(conceptElement);
		checkValueEntry(rowCount, Long.valueOf(reportUnitId), ide, conceptElement, inputDataRow, idvm);
	}

	private Set<UUID> collectDimensionElementIds(final ConceptElement conceptElement, final InputDataRow inputDataRow) {
		// Builds the dimension key for lock checks. For each dimension it takes the element named
		// in its Dim_ column if that id has an assignment, else the dimension's default element.
		// Example: with Dim_D1 assigned and Dim_D2 absent, the set holds D1's resolved element and
		// D2's default.
		final Set<UUID> ids = new HashSet<UUID>();
		for (final DimensionElement de : conceptElement.getDimensionList()) {
			final String columnName = "Dim_" + de.getIdentifier();

			DimensionElementElement dee = null;
			if (inputDataRow.getMetaData().containsColumnNameInsecure(columnName)) {
				final DimensionContainer dimensionColumn = getReportUnit()
						.getDimensionContainer(columnName);
				final String dimensionElementID = inputDataRow.getString(columnName);
				if (dimensionColumn.findAssignment(dimensionElementID) != null) {
					dee = (DimensionElementElement) resolveAssignmentValue(inputDataRow, dimensionElementID,
							dimensionColumn);
				}
			}

			if (dee == null) {
				dee = de.getDefaultDimensionElementElement();
			}
			// When neither the row nor a default gives an element, null is added. Because this is
			// a set, equal ids coming from different dimensions collapse into one entry.
			ids.add(dee == null ? null : dee.getElementID());
		}
		return ids;
	}

	private void checkDimensionElementLocks(final int rowCount, final InputDataRow inputDataRow,
			final ConceptElement conceptElement, final long reportUnitId,
			final InstanceDocumentValueManager idvm) {
		for (final DimensionElement de : conceptElement.getDimensionList()) {
			final String columnName = "Dim_" + de.getIdentifier();
			if (inputDataRow.getMetaData().containsColumnNameInsecure(columnName)) {
				final DimensionContainer dimContainer = getReportUnit().getDimensionContainer(columnName);
				final AssignmentEntry<UUID, IdentifiableView> dimAssignmentElement = dimContainer
						.findAssignment(inputDataRow.getString(columnName));
				// An id with no assignment is skipped; only elements that resolve through the
				// dimension container are checked.
				if (dimAssignmentElement != null) {
					final DimensionElementElement assignedElement = (DimensionElementElement) de.findNode(dimAssignmentElement
							.getTarget());
					final CubeElement parentCube = conceptElement.getParentCube();
					assert parentCube != null;
					// Any one of three conditions blocks writing: the element is locked for
					// CHANGE_FACTS, the element is limited to instance documents that exclude this
					// report unit, or this is the parent cube's column dimension and the cube's
					// write protection covers this concept and element.
					if (idvm.isElementLockedFor(assignedElement, LockType.CHANGE_FACTS).isElementLocked()
							|| (!assignedElement.isAllInstanceDocuments() && !assignedElement.getInstanceDocuments().contains(
									OID.valueOf(reportUnitId)))
									|| (de.equals(parentCube.getColumnDimension()) && parentCube
											.getWriteProtectionSupport().isWriteProtected(conceptElement, assignedElement
													.getUUID()))) {
						importErrors.addColumnError(rowCount, "Dim_" + de.getIdentifier(),
								ReportUnitImportErrorType.NO_WRITE_PERMISSION_FOR_DIMENSION_ELEMENT,
								Text.safeValueOf(assignedElement.toString()));
					}
				}
			}
		}
	}

	private void checkPartnerDimension(final int rowCount, final InputDataRow inputDataRow,
			final ConceptElement conceptElement, final InstanceDocumentValueManager idvm) {
		PartnerDimensionNode partnerDimension = null;
		// Only the first partner dimension in the concept's dimension list is checked.
		for (final DimensionElement de : conceptElement.getDimensionList()) {
			if (de instanceof PartnerDimensionNode) {
				partnerDimension = (PartnerDimensionNode) de;
				break;
			}
		}
		if (partnerDimension != null) {
			final String partnerDidmensionValue = "Dim_" + partnerDimension.getIdentifier();
			// Nothing is checked when the partner column is absent or its value has no assignment.
			if (inputDataRow.getMetaData().containsColumnNameInsecure(partnerDidmensionValue)) {
				final String partnerValue = inputDataRow.getString(partnerDidmensionValue);
				final AssignmentEntry<UUID, IdentifiableView> partnerEntry = getReportUnit()
						.getDimensionContainer(partnerDidmensionValue).findAssignment(partnerValue);
				if (partnerEntry != null) {
					// The open-state check runs only when the partner is not the document's own
					// partner. It also requires a reconciliation field and an entry of false in
					// partnerOpenStates; a partner missing from the map passes.
					if (Util.equals(partnerEntry.getTarget(), idvm.getInstanceDocumentPartnerUUID())) {
						importErrors.addColumnError(rowCount, partnerDidmensionValue,
								ReportUnitImportErrorType.PARTNER_DIMENSION_ENTRY);
					} else if (partnerOpenStates != null && partnerOpenStates.containsKey(partnerEntry.getTarget())
							&& getReportUnit().getReconciliationFields().contains(conceptElement)
							&& !partnerOpenStates.get(partnerEntry.getTarget()).booleanValue()) {
						importErrors.addColumnError(rowCount, partnerDidmensionValue,
								ReportUnitImportErrorType.PARTNER_CAN_NOT_BE_OPENED);
					}
				}
			}
		}
	}

	private void checkRowIndex(final int rowCount, final String inputValue, final boolean importType) {
		boolean rowIndexValue = false;
		// importType selects both the list and the rule: delete rows accept "*", import rows do
		// not.
		if (!importType && StringUtil.equalStrings(inputValue, "*")) {
			return;
		}
		if ((inputValue != null) && (inputValue.length() != 0)) {
			// Only digits are allowed, with no sign, space or decimal point: "12" and "007" pass,
			// while "-1", "1.0" and "1 " fail. A null or empty value leaves the flag false and
			// also fails.
			rowIndexValue = inputValue.chars().allMatch(c -> Character.isDigit(c));
		}
		if (!rowIndexValue) {
			if (importType) {
				importErrors.addColumnError(rowCount, rowIndexColumn, ReportUnitImportErrorType.UNEXPECTED_COLUMN_VALUE);
			} else {
				deleteErrors.addColumnError(rowCount, rowIndexColumn, ReportUnitImportErrorType.UNEXPECTED_COLUMN_VALUE);
			}
		}
	}

	/**
	 * Checks if unexpected data exist or if they are left over from other dimensions.
	 *
	 * @param rowCount
	 *            is the actual row which is checked for warnings or errors
	 * @param inputDataRow
	 *            is the row of the data from script engine
	 * @param expectedColumnNames
	 *            is a list for the expected columns
	 */
	private void checkUnexpectedDimensions(final int rowCount, final InputDataRow inputDataRow,
			final List<String> expectedColumnNames) {
		// Every column in the row metadata is tested. An unexpected Dim_ cell with a value gets
		// two entries, UNEXPECTED_COLUMN_VALUE and MULTI_DIMENSIONAL_ERROR. Blank Dim_ cells pass,
		// so a header can contain Dim_ columns for other concepts.
		for (final DataColumn dc : inputDataRow.getMetaData().getDataColumnList()) {
			final String dataColumnName = dc.getColumnName();
			final String dataColumnValue = inputDataRow.getString(dataColumnName);
			if (dataColumnName.startsWith("Dim_")
					&& !expectedColumnNames.contains(dataColumnName) && !StringUtil.isEmpty(dataColumnValue)) {
				importErrors.addColumnError(rowCount, dataColumnName,
						ReportUnitImportErrorType.UNEXPECTED_COLUMN_VALUE);
				importErrors.addColumnError(rowCount, dataColumnName, ReportUnitImportErrorType.MULTI_DIMENSIONAL_ERROR);

			}
		}
	}

	/**
	 * Checks if mandatories or missing data exist and add an error if true..
	 *
	 * @param rowCount
	 *            is the actual row which is checked for warnings or errors
	 * @param inputDataRow
	 *            is the row of the data from script engine
	 * @param expectedColumnNames
	 *            is a list for the expected columns
	 */
	private void checkMissingDimensions(final int rowCount, final InputDataRow inputDataRow,
			final List<String> expectedColumnNames) {
		for (final String s : expectedColumnNames) {
			if (!inputDataRow.getMetaData().containsColumnNameInsecure(s)
					|| StringUtil.isEmpty(inputDataRow.getString(s))) {
				importErrors.addColumnError(rowCount, s, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
				// Besides the column error, the row is flagged as a multi-dimensional error once
				// for each missing dimension.
				importErrors.addMultiDimensionError(rowCount);
			}
		}
	}

	/**
	 * Checks if the required columns are misssing and add an error to the coloumn if true.
	 *
	 *
	 * @param rowCount
	 *            is the actual row which is checked for warnings or errors
	 * @param inputDataRow
	 *            is the row of the data from script engine
	 * @param columnNames
	 *            is the expected list of columns
	 */
	private boolean checkMissingColumns(final int rowCount, final InputDataRow inputDataRow,
			final List<String> columnNames) {
		boolean hasMissingValue = false;

		// An absent column and an empty value are treated alike. Every name is checked, so several
		// missing columns all get errors. The result is true if at least one was missing and false
		// for an empty list.
		for (final String dataColumnName : columnNames) {
			if (!inputDataRow.getMetaData().containsColumnNameInsecure(dataColumnName)
					|| StringUtil.isEmpty(inputDataRow.getString(dataColumnName))) {
				importErrors.addColumnError(rowCount, dataColumnName, ReportUnitImportErrorType.MISSING_COLUMN_VALUE);
				hasMissingValue = true;
			}
		}

		return hasMissingValue;
	}

	private void checkNumberFormat(final int rowCount, final ValueEntryElement fieldElement,
			final InputDataRow inputDataRow) {
		final String stringValue = inputDataRow.getString(valueColumn);
		// Every percent sign is removed, not just a trailing one, so "1%0" is passed on as "10".
		// The decimals come from the element's getDecimalsAsFormattedNumber.
		final String valueWithoutPercent = stringValue.replace("%", "");

		try {
			ReportUnitValidationUtil.getFormattedNumber(valueWithoutPercent, fieldElement
					.getDecimalsAsFormattedNumber().intValue());
		} catch (final WriteFactsException e) {
			importErrors.addColumnError(rowCount, valueColumn, ReportUnitImportErrorType.WRONG_FORMAT, fieldElement
					.getDataType().getName());
		}
	}

	/**
	 * Checks if the exptected columns are misssing and add an error and the missing file header name to the error list
	 * if true.
	 *
	 * @param rowCount
	 *            is the actual row which is checked for warnings or errors
	 * @param fieldElement
	 *            provides the decimals of the number and the data type name for the error message
	 * @param inputDataRow
	 *            is the row of the data from script engine
	 * @param columnName
	 * @param idvm
	 */
	private void checkNumberColumn(final int rowCount, final ValueEntryElement fieldElement,
			final InputDataRow inputDataRow, final String columnName, final InstanceDocumentValueManager idvm) {
		if (inputDataRow.getMetaData().containsColumnNameInsecure(columnName)) {
			final String stringValue = inputDataRow.getString(columnName);
			try {
				// A present but empty column passes; only the column's absence counts as missing
				// here.
				if (!StringUtil.isEmpty(stringValue)) {
					ReportUnitValidationUtil.getFormattedNumber(stringValue, InstanceDocumentEditorUtil.getDecimals(
							idvm, fieldElement));
				}
			} catch (final WriteFactsException e) {
				importErrors.addColumnError(rowCount, columnName, ReportUnitImportErrorType.WRONG_FORMAT, fieldElement
						.getDataType().getName());
			}
		} else {
			try {
				// The missing error is added only when the cell has no critical error yet, so an
				// earlier critical entry on the same cell is not followed by a second one.
				if (!importErrors.hasCriticalColumnError(rowCount, columnName)) {
					importErrors.addColumnError(rowCount, columnName, ReportUnitImportErrorType.MISSING_COLUMN_VALUE,
							fieldElement.getDataType().getName());
				}
			} catch (final WriteFactsException e) {
				throw e;
			}
		}

	}

	/**
	 * Checks if the exptected columns are misssing and add an error and the missing file header name to the error list
	 * if true.
	 *
	 * @param rowCount
	 *            is the actual row which is checked for warnings or errors
	 * @param fieldElement
	 *            provides the data type name for the error message
	 * @param inputDataRow
	 *            is the row of the data from script engine
	 * @param columnName
	 */
	private void checkDateColumn(final int rowCount, final ValueEntryElement fieldElement,
			final InputDataRow inputDataRow, final String columnName) {
		if (inputDataRow.getMetaData().containsColumnNameInsecure(columnName)) {
			final String stringValue = inputDataRow.getString(columnName);
			try {
				// Unlike checkNumberColumn, an empty value is still handed to the parser. The
				// error names DataType.DATE rather than the element's own data type.
				ReportUnitValidationUtil.getDayFromString(stringValue);
			} catch (final WriteFactsException e) {
				importErrors.addColumnError(rowCount, columnName, ReportUnitImportErrorType.WRONG_FORMAT, DataType.DATE
						.getName());
			}
		} else {
			try {
				// Uses the same guard as checkNumberColumn against a second error on a cell that
				// already has a critical one.
				if (!importErrors.hasCriticalColumnError(rowCount, columnName)) {
					importErrors.addColumnError(rowCount, columnName, ReportUnitImportErrorType.MISSING_COLUMN_VALUE,
							fieldElement.getDataType().getName());
				}
			} catch (final WriteFactsException e) {
				throw e;
			}
		}

	}

	/**
	 * Checks if the exptected columns are misssing and add an error and the missing file header name to the error list
	 * if true.
	 *
	 * @param rowCount
	 *            is the actual row which is checked for warnings or errors
	 * @param fieldElement
	 *            is used to parse the time and provides the data type name for the error message
	 * @param inputDataRow
	 *            is the row of the data from script engine
	 * @param columnName
	 */
	private void checkTimeColumn(final int rowCount, final ValueEntryElement fieldElement, final InputDataRow inputDataRow,
			final String columnName) {
		if (inputDataRow.getMetaData().containsColumnNameInsecure(columnName)) {
			final String stringValue = inputDataRow.getString(columnName);
			try {
				// The element and column name are passed to the parser. A failure is reported with
				// DataType.TIME as the expected format.
				ReportUnitValidationUtil.getTimeFromString(stringValue, fieldElement, columnName);
			} catch (final WriteFactsException e) {
				importErrors.addColumnError(rowCount, columnName, ReportUnitImportErrorType.WRONG_FORMAT, DataType.TIME
						.getName());
			}
		} else {
			try {
				if (!importErrors.hasCriticalColumnError(rowCount, columnName)) {
					importErrors.addColumnError(rowCount, columnName, ReportUnitImportErrorType.MISSING_COLUMN_VALUE,
							fieldElement.getDataType().getName());
				}
			} catch (final WriteFactsException e) {
				throw e;
			}
		}

	}

	/**
	 * Checks if the required columns are misssing and add an error to the coloumn if true.
	 *
	 *
	 * @param rowCount
	 *            is the actual row which is checked for warnings or errors
	 * @param inputDataRow
	 *            is the row of the data from script engine
	 * @param requiredColumnNames
	 * @return true if a required column is missing or empty
	 */
	private boolean checkRequiredColumns(final int rowCount, final InputDataRow inputDataRow,
			final String... requiredColumnNames) {
		// Wraps the varargs names in a fixed-size list and returns the missing flag computed by
		// checkMissingColumns, whose errors go to importErrors.
		return checkMissingColumns(rowCount, inputDataRow, Arrays.asList(requiredColumnNames));
	}
}
