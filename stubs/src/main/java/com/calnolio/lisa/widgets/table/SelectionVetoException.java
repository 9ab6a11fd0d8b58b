// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.table;

/** A listener refuses a change of the selection. */
public class SelectionVetoException extends Exception {
}
