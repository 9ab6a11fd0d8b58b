// Stand-in for the host platform: only what this project calls.
package calnolio.service.excel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/** A workbook: its sheets by name. */
public final class ExcelWorkbook {

    private final Workbook workbook;

    ExcelWorkbook(Workbook workbook) {
        this.workbook = workbook;
    }

    Workbook getWorkbook() {
        return workbook;
    }

    public ExcelSheet appendSheet(String name) {
        return new ExcelSheet(workbook.createSheet(name));
    }

    public ExcelSheet getSheet(String name) throws ExcelException {
        Sheet sheet = workbook.getSheet(name);
        if (sheet == null) {
            throw new ExcelException("Die Excel-Datei hat kein Tabellenblatt '" + name + "'.");
        }
        return new ExcelSheet(sheet);
    }
}
