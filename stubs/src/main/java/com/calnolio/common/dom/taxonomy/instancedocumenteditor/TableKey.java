// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import java.io.Serializable;
import java.util.Objects;

import ln.base_data.other.UUID;

/** Names a cell of a table of an instance document: table, column identifier and row. */
public class TableKey extends ValueKey implements Serializable {

    private final ln.base_data.other.UUID tableUUID;
    private final com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement column;
    private final int rowIndex;

    TableKey(com.calnolio.common.dom.taxonomy.elements.TableElement table, com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement column, int rowIndex) {
        this.tableUUID = table.getElementID();
        this.column = column;
        this.rowIndex = rowIndex;
    }

    /** Row -1 names the whole column. */
    TableKey(ln.base_data.other.UUID tableUUID, com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement column, int rowIndex) {
        this.tableUUID = tableUUID;
        this.column = column;
        this.rowIndex = rowIndex;
    }

    public ln.base_data.other.UUID getTableUUID() {
        return tableUUID;
    }

    public com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement getColumn() {
        return column;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TableKey && ((TableKey) o).tableUUID.equals(tableUUID) && ((TableKey) o).column.equals(column) && ((TableKey) o).rowIndex == rowIndex;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(tableUUID, column, rowIndex);
    }
}
