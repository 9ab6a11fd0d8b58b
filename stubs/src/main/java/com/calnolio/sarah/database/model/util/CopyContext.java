// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.util;

/** The state of one copy of model elements. */
public class CopyContext {
}
