// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model;

/** An object that clients can navigate to. */
public interface Navigatable {
}
