/*
 * Marker interface tagged with the Generator annotation; it adds no methods to DataModelGenerator.
 */
package com.calnolio.lib.grouprep1_shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;

@Generator(991)
public interface InstanceDocumentDelegatingDataModelGenerator extends DataModelGenerator {
}
