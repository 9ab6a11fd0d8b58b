// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.complexdata;

/** Whether a complex-data dialog only shows or also edits. */
public enum Mode {
    READ, WRITE
}
