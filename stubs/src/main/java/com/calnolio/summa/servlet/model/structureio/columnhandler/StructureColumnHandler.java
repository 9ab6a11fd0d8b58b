// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import com.calnolio.summa.servlet.web.action.LNActionException;

/**
 * The structure columns of an import (Category, ID, Name, Type, ParentID, ...), with the columns
 * that the StructureColumnHandlerColumnProviderServices add; the element handler reads them.
 */
public class StructureColumnHandler extends AbstractColumnHandler<ElementHandler<?>> {

    public StructureColumnHandler(List<String> importedColumns) throws LNActionException {
        super(importedColumns, columns());
    }

    private static List<Column> columns() {
        List<Column> columns = new ArrayList<>();
        ElementHandler.STRUCTURE_COLUMNS.forEach(name -> columns.add(new Column(name, false)));
        for (StructureColumnHandlerColumnProviderService provider : ServiceLoader.load(StructureColumnHandlerColumnProviderService.class)) {
            provider.getColumnHandlerCreators().forEach(creator -> columns.add(creator.create()));
        }
        return columns;
    }

    @Override
    protected void handleCheckedRow(RowContext<ElementHandler<?>> rowContext) throws LNActionException {
        rowContext.getHandler().handleStructureRow(this, rowContext);
    }

    @Override
    protected boolean isCorrectHandler(ObjectHandler<?> objectHandler) {
        return objectHandler instanceof ElementHandler;
    }
}
