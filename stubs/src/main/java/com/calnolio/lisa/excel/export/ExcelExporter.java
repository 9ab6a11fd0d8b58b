// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.excel.export;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import calnolio.service.excel.ExcelException;
import calnolio.service.excel.ExcelVersion;

/** Writes export objects as the sheets of a workbook (Apache POI). */
public final class ExcelExporter {

    private final ExcelVersion version;

    private ExcelExporter(ExcelVersion version) {
        this.version = version;
    }

    /** The exporter for the format; the flag is the host's look only. */
    public static ExcelExporter createExporter(ExcelVersion version, boolean formatted) {
        return new ExcelExporter(version);
    }

    /** Writes the objects to the file, one sheet each; the flags (open afterwards, overwrite) are the host's look only. */
    public void execute(ExcelExportObject[] objects, File file, boolean open, boolean overwrite) throws ExcelException {
        try (OutputStream out = new FileOutputStream(file)) {
            write(objects, out);
        } catch (IOException e) {
            throw new ExcelException("Die Datei " + file + " kann nicht geschrieben werden.", e);
        }
    }

    /** Writes the objects as a workbook to the stream. */
    public void write(ExcelExportObject[] objects, OutputStream out) throws IOException {
        try (Workbook workbook = version == ExcelVersion.EXCEL_2003 ? new HSSFWorkbook() : new XSSFWorkbook()) {
            for (ExcelExportObject object : objects) {
                object.prepareExport();
                try {
                    String name = object.getSheetName() == null ? "Tabelle" + (workbook.getNumberOfSheets() + 1) : object.getSheetName().toString();
                    Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(name + (workbook.getSheet(name) == null ? "" : " " + workbook.getNumberOfSheets())));
                    if (object instanceof ExcelExportTable) {
                        fill(sheet, (ExcelExportTable) object);
                    }
                } finally {
                    object.postExportOperation();
                }
            }
            workbook.write(out);
        }
    }

    private static void fill(Sheet sheet, ExcelExportTable table) {
        int labels = table.getRowLabelColumnCount();
        int rowIndex = 0;
        for (int r = 0; r < table.getColumnLabelRowCount(); r++) {
            Row row = sheet.createRow(rowIndex++);
            for (int c = 0; c < table.getColumnCount(); c++) {
                set(row.createCell(labels + c), table.getColumnLabel(r, c));
            }
        }
        for (int r = 0; r < table.getRowCount(); r++) {
            Row row = sheet.createRow(rowIndex++);
            for (int c = 0; c < labels; c++) {
                set(row.createCell(c), table.getRowLabel(r, c));
            }
            for (int c = 0; c < table.getColumnCount(); c++) {
                set(row.createCell(labels + c), table.getDataItem(r, c));
            }
        }
    }

    private static void set(Cell cell, Object value) {
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else if (value != null) {
            cell.setCellValue(value.toString());
        }
    }
}
