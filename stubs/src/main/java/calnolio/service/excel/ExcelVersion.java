// Stand-in for the host platform: only what this project calls.
package calnolio.service.excel;

/** The Excel file formats: 97-2003 (.xls) and 2007 on (.xlsx). */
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
