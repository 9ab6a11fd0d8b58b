// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.processlogger;

/** A process logger whose log is kept as text. */
public class StringBufferProcessLogger extends ProcessLogger {
}
