// Stand-in for the host platform: only what this project calls.
package calnolio.service.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

/** A cell: numbers are stored as numbers, everything else as its text. */
public final class ExcelCell {

    private final Cell cell;

    ExcelCell(Cell cell) {
        this.cell = cell;
    }

    /** A text that starts a formula where formula is set. */
    public void setValue(Object value, boolean formula) {
        if (value == null) {
            cell.setBlank();
        } else if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (formula) {
            cell.setCellFormula(value.toString());
        } else {
            cell.setCellValue(value instanceof Data ? DisplayDataFormatContextManager.toDisplayString((Data) value) : value.toString());
        }
    }

    public String getStringValue() {
        return cell.getCellType() == CellType.STRING ? cell.getStringCellValue() : new DataFormatter().formatCellValue(cell);
    }

    /** The number; a text is read as one, 0 for none. */
    public double getDoubleValue() {
        if (cell.getCellType() == CellType.NUMERIC || cell.getCellType() == CellType.FORMULA && cell.getCachedFormulaResultType() == CellType.NUMERIC) {
            return cell.getNumericCellValue();
        }
        String text = getStringValue().trim().replace(',', '.');
        try {
            return text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void copy(Cell from, Cell to) {
        switch (from.getCellType()) {
            case NUMERIC -> to.setCellValue(from.getNumericCellValue());
            case BOOLEAN -> to.setCellValue(from.getBooleanCellValue());
            case FORMULA -> to.setCellFormula(from.getCellFormula());
            case STRING -> to.setCellValue(from.getStringCellValue());
            default -> to.setBlank();
        }
    }
}
