// Stand-in for the host platform: only what this project calls.
package calnolio.service.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/** A row of a sheet. */
public final class ExcelRow {

    private final Row row;

    ExcelRow(Row row) {
        this.row = row;
    }

    /** Moves the cells from the index right by the count. */
    public void insertCells(int at, int count) {
        for (int c = row.getLastCellNum() - 1; c >= at; c--) {
            if (row.getCell(c) != null) {
                ExcelCell.copy(row.getCell(c), row.createCell(c + count));
                row.removeCell(row.getCell(c));
            }
        }
    }

    public ExcelCell getOrCreateCell(int column) {
        Cell cell = row.getCell(column);
        return new ExcelCell(cell == null ? row.createCell(column) : cell);
    }
}
