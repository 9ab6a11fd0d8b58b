// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;

/** The host's generator of the tree below an object. */
public interface TreeDMG extends DataModelGenerator {
}
