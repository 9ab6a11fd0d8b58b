// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.communication.framework.datamodel;

/** Builds the data model that a DataModelGeneratorParameter names, and its updates. */
public interface DataModelGenerator {
}
