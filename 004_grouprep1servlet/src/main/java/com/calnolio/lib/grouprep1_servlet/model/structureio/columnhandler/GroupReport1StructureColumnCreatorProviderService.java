/*
 * Supplies four column creators, each building a fresh Column with the flag false, for
 * AccountingAreaID, CurrencyID, ProcessType and Source_Name.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.summa.servlet.model.structureio.columnhandler.Column;
import com.calnolio.summa.servlet.model.structureio.columnhandler.StructureColumnHandlerColumnProviderService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GroupReport1StructureColumnCreatorProviderService implements StructureColumnHandlerColumnProviderService {

    @NotNull
    @Override
    public List<ColumnCreator> getColumnHandlerCreators() {
        // A new list is built on every call, so callers may add to or reorder the result without
        // touching later calls.
        List<ColumnCreator> creators = new ArrayList<StructureColumnHandlerColumnProviderService.ColumnCreator>();

        creators.add(() -> new Column("AccountingAreaID",false));
        creators.add(() -> new Column("CurrencyID",false));
        creators.add(() -> new Column("ProcessType",false));
        creators.add(() -> new Column("Source_Name",false));
        return creators;
    }
}
