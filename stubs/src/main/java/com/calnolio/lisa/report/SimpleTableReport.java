// Stand-in for the host platform: only what this project calls.
package com.calnolio.lisa.report;

import java.io.Serializable;

/** A table of values for display. */
public class SimpleTableReport implements Serializable {
}
