// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.widgets.processlogger;

/** The worst that a log holds. */
public enum ProcessLoggerErrorLevel {
    INFO, WARNING, ERROR
}
