// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model.util.usage;

/** An object that others use. */
public interface UsageOwner {
}
