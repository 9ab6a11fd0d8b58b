/*
 * One table merge row, holding the table whose value comes from the named source. The nested empty
 * subclass reuses the private constructor, leaving index 0, no source, Name.NIL and a null table.
 */
package com.calnolio.lib.grouprep1_client.editdialog.merge;

import com.calnolio.common.dom.taxonomy.elements.TableElement;

import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

class TableMergeRow extends MergeRow {

	static class EmptyTableMergeRow extends TableMergeRow {

	}

	private final TableElement table;

	TableMergeRow(int index, @NotNull TableElement table, @NotNull ValueSource source, @NotNull Name name) {
		super(index, source, name);
		assert index > 0;
		this.table = table;
	}

	private TableMergeRow() {
		super(0, null, Name.NIL);
		this.table = null;
	}

	TableElement getTable() {
		return table;
	}
}
