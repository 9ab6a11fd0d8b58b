// Stand-in for the host platform: only what this project calls.
package com.calnolio.identifiable.database.model;

/** An identifiable of the model tree (every node is one). */
public interface DefaultIdentifiable extends Identifiable {
}
