// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.datamodel;

import com.calnolio.sarah.shared.communication.framework.datamodel.DataModelGeneratorParameter;
import com.calnolio.sarah.shared.datamodel.AbstractDataModelUpdate;

/** The update of an account's data model. */
public abstract class AccountDataModelUpdate extends AbstractDataModelUpdate {

    protected AccountDataModelUpdate(DataModelGeneratorParameter parameter) {
        super(parameter);
    }
}
