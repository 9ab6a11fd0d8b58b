// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.communication.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGenerator;

/** The host's generator of the accounting-area tree of its consolidation model. */
public interface AccountingAreaElementDataModelGenerator extends DataModelGenerator {
}
