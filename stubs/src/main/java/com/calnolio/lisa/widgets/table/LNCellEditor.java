// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

/** What edits a cell of a table. */
public interface LNCellEditor {
}
