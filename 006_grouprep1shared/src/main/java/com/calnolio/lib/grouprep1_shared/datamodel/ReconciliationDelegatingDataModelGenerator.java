/*
 * Marker interface tagged with the Generator annotation and used as the generator class in
 * ReconciliationDataModel's parameter; it declares no methods.
 */
package com.calnolio.lib.grouprep1_shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.annotation.Generator;
import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;

@Generator(985)
public interface ReconciliationDelegatingDataModelGenerator extends DataModelGenerator {

}
