/*
 * Builds the table model for merging whole tables from the given rows, a fresh empty table row and
 * five fixed columns.
 */
package com.calnolio.lib.grouprep1_client.editdialog.merge;

import java.util.ArrayList;
import java.util.List;

class TableMergeEditorModel extends AbstractMergeListEditorModel<TableMergeRow> {

	TableMergeEditorModel(List<TableMergeRow> rows) {
		super(rows, new TableMergeRow.EmptyTableMergeRow(), createColumns());
	}

	private static List<MergeColumns.MergeColumn<TableMergeRow>> createColumns() {
		List<MergeColumns.MergeColumn<TableMergeRow>> columns = new ArrayList<>();
		columns.add(new MergeColumns.IndexColumn<>());
		columns.add(new MergeColumns.TableColumn());
		columns.add(new MergeColumns.InputTypeColumn<>());
		// True selects the own-value border for this column, unlike the concept model, which
		// passes false.
		columns.add(new MergeColumns.NewValueFromColumn<>(true));
		columns.add(new MergeColumns.AcceptColumn<>());
		return columns;
	}
}
