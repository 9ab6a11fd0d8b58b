// Stand-in for the host platform: only what this project calls.
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;

/** Client-side data that a generator on the server builds and keeps up to date. */
public interface DataModel {

    DataModelGeneratorParameter getDataModelGeneratorParameter();
}
