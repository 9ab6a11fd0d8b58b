/*
 * An editable list of ModuleContainerWrapper rows, where the user adds modules picked from an
 * available set. setAvailableModules does three things: it drops rows whose wrapped module is no
 * longer available, installs a selection editor over the new set on the master column format, and
 * fires a model change. Insertion rejects a module whose id is already in the list.
 */
package com.calnolio.lib.app_repository_client.branch.modulelist;

import com.calnolio.common.ide.ModuleContainer;
import com.calnolio.common.ide.ModuleContainerWrapper;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractColumnBasedListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ModuleListEditorModel extends AbstractColumnBasedListEditorModel<ModuleContainerWrapper> {

    private final List<ModuleContainerWrapper> wrapperList = new ArrayList<>();

    /**
     * Per-instance format returned for the master column of the empty row; setAvailableModules
     * replaces its cell editor each time it is called.
     */
    private final LNCellFormat masterColumnFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    public ModuleListEditorModel(UIContext uiContext) {
        super(
                0,
                uiContext,
                Arrays.asList(new ModuleColumn(), new ReadOnlyColumn(uiContext, true)),
                (index, o) -> new ModuleContainerWrapper((ModuleContainer) o),
                moduleContainerWrapper -> ModuleContainerWrapper.createCopy(moduleContainerWrapper)
        );
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return masterColumnFormat;
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object value) {
        // Insertable only if no current row has the same id. For example, with rows holding ids A
        // and B, a module with id B is rejected and one with id C is accepted. The value is cast
        // to ModuleContainer, so any other type throws.
        return !getList()
                .stream()
                .map(ModuleContainer::getId)
                .anyMatch(((ModuleContainer) value).getId()::equals);
    }

    @Override
    protected void setList(List<ModuleContainerWrapper> list) {}


    @Override
    public List<ModuleContainerWrapper> getList() {
        return wrapperList;
    }

    /**
     * Permits only moduleWrapper to be in the list if these are also in the
     * given list.
     *
     * @param modules the moduleWrapper that are allowed to be in the list
     */
    public void setAvailableModules(List<ModuleContainer> modules) {

        // Matching uses contains, and so equals, on the wrapped container. The rows to drop are
        // collected first, so the list is not changed while it is being streamed.
        List<ModuleContainerWrapper> elementsToBeRemoved = getList()
                .stream()
                .filter(wrapper -> !modules.contains(wrapper.getWrappedContainer()))
                .collect(Collectors.toList());

        getList().removeAll(elementsToBeRemoved);

        // The empty row's editor then offers exactly the given modules, including ones already in
        // the list; isMasterColumnValueInsertable rejects those by id.
        masterColumnFormat.setCellEditor(new ListSelectionField(modules));

        fireModelChanged();
    }
}
