// Stand-in for the host platform: only what this project calls.
package calnolio.service.excel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/** A sheet: rows and cells by index from 0. */
public final class ExcelSheet {

    private final Sheet sheet;

    ExcelSheet(Sheet sheet) {
        this.sheet = sheet;
    }

    /** Makes room for the columns; a sheet's columns need no creating, so only the cells to the right move. */
    public void insertColumns(int at, int count) {
        for (Row row : sheet) {
            for (int c = row.getLastCellNum() - 1; c >= at; c--) {
                if (row.getCell(c) != null) {
                    ExcelCell.copy(row.getCell(c), row.createCell(c + count));
                    row.removeCell(row.getCell(c));
                }
            }
        }
    }

    /** Moves the rows from the index down by the count. */
    public void insertRows(int at, int count) {
        if (at <= sheet.getLastRowNum()) {
            sheet.shiftRows(at, sheet.getLastRowNum(), count);
        }
    }

    public ExcelRow getOrCreateRow(int index) {
        Row row = sheet.getRow(index);
        return new ExcelRow(row == null ? sheet.createRow(index) : row);
    }

    public ExcelCell getOrCreateCell(int row, int column) {
        return getOrCreateRow(row).getOrCreateCell(column);
    }

    /** One more than the last row's index. */
    public int getRowCount() {
        return sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
    }
}
