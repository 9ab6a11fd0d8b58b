// Stand-in for the host platform: only what this project calls.
package com.calnolio.changeevent.server.legacy;

/** Converts change events of older model files. */
public interface ChangeEventLegacyUpdater {
}
