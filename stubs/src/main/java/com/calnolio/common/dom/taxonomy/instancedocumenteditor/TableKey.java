// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import java.io.Serializable;
import java.util.Objects;

import ln.base_data.other.UUID;

/** Names a cell of a table of an instance document: table, column identifier and row. */
public class TableKey implements Serializable {

    private UUID tableID;
    private String column;
    private int row;

    public TableKey() {
    }

    public TableKey(UUID tableID, String column, int row) {
        this.tableID = tableID;
        this.column = column;
        this.row = row;
    }

    public UUID getTableID() {
        return tableID;
    }

    public String getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TableKey && Objects.equals(((TableKey) o).tableID, tableID) && Objects.equals(((TableKey) o).column, column) && ((TableKey) o).row == row;
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableID, column, row);
    }
}
