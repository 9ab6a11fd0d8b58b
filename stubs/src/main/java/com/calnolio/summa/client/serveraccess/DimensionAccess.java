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

    /** The host's time dimension: the months from January 2000 to December of next year. */
    public com.calnolio.lisa.time.PeriodModel getPeriodModel() {
        return new com.calnolio.lisa.time.PeriodModel(calculateCompleteTimeLevelMonthRange());
    }

    public com.calnolio.lisa.time.MonthRange calculateCompleteTimeLevelMonthRange() {
        return new com.calnolio.lisa.time.MonthRange(com.calnolio.lisa.time.Month.create(2000, 1),
                com.calnolio.lisa.time.Month.create(java.time.LocalDate.now().getYear() + 1, 12));
    }

    public synchronized TreeDataModel<?> getAccountingAreaDataModel() {
        if (accountingAreaDataModel == null) {
            accountingAreaDataModel = DataModelAccess.get(AccountingAreaElementDataModelGenerator.class);
        }
        return accountingAreaDataModel;
    }
}
