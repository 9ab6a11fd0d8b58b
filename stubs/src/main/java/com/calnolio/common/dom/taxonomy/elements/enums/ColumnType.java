// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.elements.enums;

/** What a table column is: entered or computed; the kind of an exported value column. */
public enum ColumnType {
    INPUT_COLUMN, CALCULATED_COLUMN, SUM_COLUMN, FORMULA_COLUMN
}
