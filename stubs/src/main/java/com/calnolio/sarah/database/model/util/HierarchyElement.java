// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.database.model.util;

/** An element of the model tree that can be copied. */
public interface HierarchyElement {
}
