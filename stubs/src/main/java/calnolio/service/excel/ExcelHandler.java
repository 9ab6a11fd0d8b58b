// Stand-in for the host platform: only what this project calls.
package calnolio.service.excel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Creates, reads and writes workbooks; hands on to Apache POI. */
public final class ExcelHandler {

    private static final ExcelHandler INSTANCE = new ExcelHandler();

    public static ExcelHandler get() {
        return INSTANCE;
    }

    public ExcelWorkbook createWorkbook(ExcelVersion version) {
        return new ExcelWorkbook(version == ExcelVersion.EXCEL_2003 ? new HSSFWorkbook() : new XSSFWorkbook());
    }

    /** The workbook of the file. */
    public ExcelWorkbook createWorkbook(URI file) throws ExcelException {
        try {
            return new ExcelWorkbook(WorkbookFactory.create(new File(file), null, true));
        } catch (IOException | RuntimeException e) {
            throw new ExcelException("Die Datei '" + new File(file).getName() + "' kann nicht als Excel-Datei gelesen werden.", e);
        }
    }

    public void writeTo(ExcelWorkbook workbook, URI file) throws ExcelException {
        try (OutputStream out = new FileOutputStream(new File(file))) {
            workbook.getWorkbook().write(out);
        } catch (IOException e) {
            throw new ExcelException("Die Datei '" + new File(file).getName() + "' kann nicht geschrieben werden.", e);
        }
    }
}
