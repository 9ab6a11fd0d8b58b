// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.sheet;

/** The labels left of a sheet's rows (cells come into being when asked for). */
public class RowLabels extends ColumnLabels {
}
