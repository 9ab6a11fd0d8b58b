/*
 * A display-only list editor model for plain ModuleContainer rows. It pairs a module name column
 * with a read-only flag column that is built non-editable, and it never accepts a new master
 * value. The whole list is swapped in through setList, which then notifies listeners.
 */
package com.calnolio.lib.app_repository_client.branch.modulelist;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleContainerWrapper;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.listeditor.AbstractColumnBasedListEditorModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DisplayModuleListEditorModel extends AbstractColumnBasedListEditorModel<ModuleContainer> {

    private List<ModuleContainer> moduleList = new ArrayList<>();

    public DisplayModuleListEditorModel(UIContext uiContext) {
        // The read-only column gets editable=false, so its cells always use the non-editable
        // format. The factory wraps a given value into a ModuleContainerWrapper, and rows are
        // copied through ModuleContainer.createCopy.
        super(0, uiContext, Arrays.asList(new ModuleColumn(), new ReadOnlyColumn(uiContext, false)),
                (index, o) -> new ModuleContainerWrapper((ModuleContainer) o),
                moduleContainer -> ModuleContainer.createCopy(moduleContainer));
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object value) {
        return false;
    }

    @Override
    public List<ModuleContainer> getList() {
        return moduleList;
    }

    @Override
    public void setList(List<ModuleContainer> list) {
        // The caller's list is kept by reference, not copied, so later changes made by the caller
        // reach the model without a fired event.
        this.moduleList = list;
        fireModelChanged();
    }
}
