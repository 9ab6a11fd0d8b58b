// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.fi.fi_conso2.selectionfields.accountingarea;

/** Which nodes of the accounting areas a field offers. */
public enum AccountingAreaSelectionFieldConfig {
    ACCOUNTING_AREA_OR_FOLDER
}
