// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.serveraccess;

import com.calnolio.sarah.client.communication.framework.datamodel.DataModelAccess;
import com.calnolio.sarah.shared.datamodel.TreeDataModel;
import com.calnolio.summa.shared.communication.datamodel.AccountingAreaElementDataModelGenerator;

/** The client's access to the dimensions of the host's consolidation model. */
public final class DimensionAccess {

    private static final DimensionAccess INSTANCE = new DimensionAccess();
    private TreeDataModel<?> accountingAreaDataModel;

    public static DimensionAccess getInstance() {
        return INSTANCE;
    }

    public synchronized TreeDataModel<?> getAccountingAreaDataModel() {
        if (accountingAreaDataModel == null) {
            accountingAreaDataModel = DataModelAccess.get(AccountingAreaElementDataModelGenerator.class);
        }
        return accountingAreaDataModel;
    }
}
