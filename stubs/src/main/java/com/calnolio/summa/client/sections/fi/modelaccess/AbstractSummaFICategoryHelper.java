// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.sections.fi.modelaccess;

import java.util.List;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;
import calnolio.api.dashboard.fidataaccess.FIDataModelAccess;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.util.LocalizedTooltipJComponent;

import ln.base_data.Data;

/** Answers for dashboard fields of one FI category with values of type T: the values, their display and the selection field. */
public abstract class AbstractSummaFICategoryHelper<T> {

    protected AbstractSummaFICategoryHelper(SingleDataModelListener listener, FICategoryHelperAbstractUtility util) {
    }

    public abstract Object toDisplayValue(FICategoryHelper ficategoryHelper, T value);

    public abstract List<Data> getDataList(DataProvider dataProvider, FICategoryHelper ficategoryHelper);

    public abstract boolean validateFICategoryElements(DataProvider dataProvider, FICategoryHelper ficategoryHelper, TreeDataNode treeDataNode);

    @SuppressWarnings("rawtypes")
    protected abstract LocalizedTooltipJComponent doCreateSelectionComponent(UIContext uiContext, DashboardDataKey dataKey, T currentRUKey, T currentValue,
            DataProvider dataProvider, FIDataModelAccess modelAccess, FICategoryHelper ficategoryHelper, boolean allowNone);

    @SuppressWarnings("rawtypes")
    public LocalizedTooltipJComponent createSelectionComponent(UIContext uiContext, DashboardDataKey dataKey, T currentRUKey, T currentValue,
            DataProvider dataProvider, FIDataModelAccess modelAccess, FICategoryHelper ficategoryHelper, boolean allowNone) {
        return doCreateSelectionComponent(uiContext, dataKey, currentRUKey, currentValue, dataProvider, modelAccess, ficategoryHelper, allowNone);
    }

    /** No table column editor unless the category gives one. */
    public LNCellEditor createSelectionFieldForTableColumn(UIContext uiContext, DataProvider dataProvider, FIDataModelAccess<T> modelAccess,
            DashboardDataKey dataKey, FICategoryHelper ficategoryHelper) {
        return null;
    }
}
