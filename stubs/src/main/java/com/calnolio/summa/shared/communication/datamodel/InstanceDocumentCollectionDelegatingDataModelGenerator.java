// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;

/** Generates the data model of the instance document collections of an account. */
@Generator(990)
public interface InstanceDocumentCollectionDelegatingDataModelGenerator extends DataModelGenerator {
}
