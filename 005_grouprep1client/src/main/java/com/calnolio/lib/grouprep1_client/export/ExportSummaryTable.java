/*
 * Supplies a three-column summary sheet named General to the Excel export: seven fixed header
 * rows, then one row per selected reporting unit. The constructor reads the currency names from
 * the server in buildRows, pairs each selected document with its revision text from the given map,
 * and hands the resulting list to three section objects that all share it. Each column is served
 * by one section, so getDataItem(row, column) dispatches to sections.get(column), and rows from 7
 * on are turned into list indexes with toListIndex. Only the caption cells in row 6 get the
 * bordered header format.
 */
package com.calnolio.lib.grouprep1_client.export;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;
import com.calnolio.lib.grouprep1_shared.servlet.imdb.InstanceDocumentCollectionServlet;
import com.calnolio.lisa.excel.export.ExcelExportTable;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

class ExportSummaryTable implements ExcelExportTable {

	/**
	 * Shown in the Data file row, row 3, of the second column.
	 */
	private final Name documentName;

	private final LNCellFormat defaultFormat = new LNCellFormat();

	private final LNCellFormat headerFormat = new LNCellFormat();

	/**
	 * Rows 0 to 6 are fixed texts; row 6 holds the column captions, and unit rows start at index
	 * 7.
	 */
	private static final int HEADER_ROW_COUNT = 7;

	private final int rowCount;

	/**
	 * The list index of a section is its column number, so the add order in the constructor fixes
	 * the column layout.
	 */
	private final List<ExportSection> sections = new ArrayList<ExportSection>();

	ExportSummaryTable(IdentifiableView document, List<IdentifiableView> selectedDocuments,
			Map<Long, String> revisionsByDocument) {
		// The cast assumes the document's name data is a Name; any other type throws
		// ClassCastException here.
		this.documentName = (Name) document.getNameData();

		headerFormat.setBorderStyle(1, LNCellBorderStyle.BLACK);

		// Runs the server call while the table is being built, so constructing this table can show
		// an error dialog.
		List<ReportUnitRow> rows = buildRows(document, selectedDocuments, revisionsByDocument);

		// One row per built report unit row plus the header, e.g. 3 documents give 10 rows.
		// toListIndex maps rows 7 to 9 to list indexes 0 to 2.
		rowCount = rows.size() + HEADER_ROW_COUNT;

		// Column 0 holds unit names, column 1 export metadata and revisions, column 2 currencies;
		// getColumnWidth and getCellFormat rely on this order.
		sections.add(new HeaderSection(rows));
		sections.add(new ReportInfoSection(rows));
		sections.add(new CurrencySection(rows));
	}

	@Override
	public void prepareExport() {
	}

	@Override
	public int getColumnCount() {
		// Always 3, one column per section added in the constructor.
		return sections.size();
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public int getColumnLabelRowCount() {
		return 0;
	}

	@Override
	public int getColumnSpanning(int row, int column) {
		return 1;
	}

	@Override
	public Object getDataItem(int row, int column) {
		// No range check is done: a row past getRowCount() makes the section's list lookup throw
		// IndexOutOfBoundsException.
		return sections.get(column).getDataItem(row);
	}

	@Override
	public Object getColumnLabel(int row, int column) {
		return null;
	}

	@Override
	public int getRowLabelColumnCount() {
		return 0;
	}

	@Override
	public Object getRowLabel(int row, int column) {
		return null;
	}

	@Override
	public LNCellFormat getCellFormat(int row, int column) {

		// Only the three caption cells of row 6 get the bordered format; all other cells, unit
		// rows included, share defaultFormat.
		if ((column == 0 || column == 1 || column == 2) && row == 6) {
			return headerFormat;
		} else {
			return defaultFormat;
		}
	}

	@Override
	public int getRowHeight(int row) {

		return 13;
	}

	@Override
	public int getColumnWidth(int column) {
		// Widths match the three sections; any other column index gets width 0.
		switch (column) {
		case 0:
			return 140;
		case 1:
			return 280;
		case 2:
			return 120;

		default:
			return 0;
		}
	}

	@NotNull
	@Override
	public Data getSheetName() {
		return Text.valueOf("General");
	}

	/**
	 * Base for one column: it maps a table row to the cell value, and the subclasses share the
	 * report unit rows passed in.
	 */
	private abstract static class ExportSection {
		List<ReportUnitRow> rows;

		private ExportSection(List<ReportUnitRow> rows) {
			this.rows = rows;
		}

		public abstract Object getDataItem(int row);
	}

	private class HeaderSection extends ExportSection {

		private HeaderSection(List<ReportUnitRow> rows) {
			super(rows);
		}

		/**
		 * @see com.calnolio.lib.grouprep1_client.export.ExportSummaryTable.ExportSection#getDataItem(int)
		 */
		@Override
		public Object getDataItem(int row) {

			switch (row) {
			case 0:
				return "";
			case 1:
				return "Export on (Date, Time)";
			case 2:
				return "Exported by";
			case 3:
				return "Data file";
			case 4:
				return "Database";
			case 5:
				return "";
			case 6:
				return "Reporting unit";

			default:
				// Example: with three units, row 9 maps to list index 2, the third unit's name.
				ReportUnitRow reportUnitRow = rows.get(toListIndex(row));
				return reportUnitRow.getReportUnitName();
			}

		}

	}

	private class ReportInfoSection extends ExportSection {

		List<ReportUnitRow> rows;

		private ReportInfoSection(List<ReportUnitRow> rows) {
			super(rows);
			this.rows = rows;
		}

		/**
		 * @see com.calnolio.lib.grouprep1_client.export.ExportSummaryTable.ExportSection#getDataItem(int)
		 */
		@Override
		public Object getDataItem(int row) {

			switch (row) {
			case 0:
				return "";
			case 1:
				// Joins today's date with the current time of day and formats it with the locale's
				// data format context, so the value is taken each time this cell is read.
				return DateTime.valueOf(Date.today(), DateTime.now().getTimeOfDay()).format(BaseLocaleManager.getDataFormatContext()).stringValue();
			case 2:
				// User name and model key come from the access bridge singleton, fetched fresh for
				// each read.
				return getAccessBridge().getUserName();
			case 3:
				return documentName.stringValue();
			case 4:
				return getAccessBridge().getModelKey().toString();
			case 5:
				return "";
			case 6:
				return "Revision number per reporting unit";

			default:
				ReportUnitRow reportUnitRow = rows.get(toListIndex(row));
				return reportUnitRow.getRevisionString();
			}

		}

	}

	private class CurrencySection extends ExportSection {

		List<ReportUnitRow> rows;

		private CurrencySection(List<ReportUnitRow> rows) {
			super(rows);
			this.rows = rows;
		}

		/**
		 * @see com.calnolio.lib.grouprep1_client.export.ExportSummaryTable.ExportSection#getDataItem(int)
		 */
		@Override
		public Object getDataItem(int row) {

			// This column has no metadata, so rows 0 to 5 stay blank and only the caption and
			// currencies are filled.
			switch (row) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				return "";
			case 6:
				return "Reporting currency";

			default:
				ReportUnitRow reportUnitRow = rows.get(toListIndex(row));
				// Null when the server's currency map had no entry for that document's object id.
				return reportUnitRow.getCurrency();
			}

		}

	}

	/**
	 * Builds the rows in the order of selectedDocuments, so the sheet lists units in selection
	 * order.
	 */
	private List<ReportUnitRow> buildRows(IdentifiableView document, List<IdentifiableView> selectedDocuments, Map<Long, String> revisionsByDocument) {
		List<ReportUnitRow> rows = new ArrayList<ExportSummaryTable.ReportUnitRow>();

		try {
			InstanceDocumentCollectionServlet documentCollectionServlet = (InstanceDocumentCollectionServlet) ServletAccess.get(InstanceDocumentCollectionServlet.class);
			// One server call returns currency names for all units, keyed by document object id,
			// and the loop below looks each one up.
			Map<Long, String> currencyMap = documentCollectionServlet.readCurrencyNameMap(document.getObjectID());

			for (IdentifiableView selectedDocument : selectedDocuments) {
				long revisionOID = selectedDocument.getObjectID();
				// The unit name is the view's toString(); revision and currency are looked up by
				// the same object id and are null when that id has no entry.
				rows.add(new ReportUnitRow(selectedDocument.toString(), revisionsByDocument.get(revisionOID), currencyMap.get(revisionOID)));
			}
		} catch (ServerAccessException e) {
			// The error is shown to the user and not rethrown, so the method returns the rows
			// added before the failure; if the currency read fails, the list is empty and the
			// sheet has only its seven header rows.
			ServerAccessUIUtil.showErrorMessage(null, e);
		}

		return rows;
	}

	private static SarahAccessBridge getAccessBridge() {

		// Fetches the SarahAccessBridge singleton inside doPrivileged, under this code's own
		// access rights.
		return AccessController.doPrivileged(new PrivilegedAction<SarahAccessBridge>() {

			@Override
			public SarahAccessBridge run() {

				return SarahAccessBridge.getInstance();

			}
		});

	}

	int toListIndex(int tableIndex) {

		// Example: table row 7 gives index 0; rows below 7 give negative indexes and must not
		// reach a list lookup.
		return tableIndex - HEADER_ROW_COUNT;

	}

	/**
	 * Immutable holder for one sheet row: the name, revision and currency of one reporting unit.
	 */
	private static class ReportUnitRow {

		private final String reportUnitName;

		/** Revision text */
		private final String revisionString;

		private final String currency;

		ReportUnitRow(String reportUnitName, String revisionString, String currencyName) {
			this.reportUnitName = reportUnitName;
			this.revisionString = revisionString;
			this.currency = currencyName;
		}

		/**
		 * @return the reportUnitName
		 */
		public String getReportUnitName() {
			return reportUnitName;
		}

		/**
		 * @return the revisionString
		 */
		public String getRevisionString() {
			return revisionString;
		}

		/**
		 * @return the currency
		 */
		public String getCurrency() {
			return currency;
		}

	}

}
