// Stand-in for the host platform: only what this project calls.
package calnolio.service.excel;

/** The workbook format: the old binary one (.xls) or the XML one (.xlsx). */
public enum ExcelVersion {
    EXCEL_2003("xls"), EXCEL_2007("xlsx");

    private final String fileExtension;

    ExcelVersion(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileExtension() {
        return fileExtension;
    }
}
