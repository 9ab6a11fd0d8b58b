// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.excel.export;

import ln.base_data.Data;

/** Something exported as one sheet of a workbook. */
public interface ExcelExportObject {

    /** Runs before the export reads the object. */
    void prepareExport();

    /** Runs after the export. */
    default void postExportOperation() {
    }

    Data getSheetName();
}
