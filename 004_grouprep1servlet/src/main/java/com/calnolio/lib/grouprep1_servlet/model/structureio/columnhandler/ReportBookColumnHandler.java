/*
 * Applies the State and ProcessType columns of imported rows to report book collections. Only
 * instance document element handlers are accepted, and those that are not collections are skipped
 * silently. Each column is applied only when its cell is non-empty.
 */
package com.calnolio.lib.grouprep1_servlet.model.structureio.columnhandler;

import com.calnolio.summa.servlet.model.structureio.columnhandler.AbstractColumnHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.Column;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ElementHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.ObjectHandler;
import com.calnolio.summa.servlet.model.structureio.columnhandler.RowContext;
import com.calnolio.summa.servlet.web.action.LNActionException;

import java.util.ArrayList;
import java.util.List;

import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;

public class ReportBookColumnHandler extends AbstractColumnHandler<ElementHandler<?>> {

    public ReportBookColumnHandler(List<String> columnNames) throws LNActionException {
        super(columnNames, new ArrayList<Column>() {{
            // Both columns are optional; an empty cell leaves the current value untouched.
            add(new Column("State", false));
            add(new Column("ProcessType", false));
        }});
    }
    
    @Override
    protected void handleCheckedRow(@NotNull RowContext<ElementHandler<?>> rowContext) throws LNActionException {

        InstanceDocumentElementHandler editHandler = (InstanceDocumentElementHandler) rowContext.getHandler();
        // Non-collection elements are ignored without an error, so rows for them change nothing.
        if (!editHandler.isCollection()) {
            return;
        }
        
        String newState = getStringValueFor("State", rowContext);
        if (!StringUtil.isEmpty(newState)) {
            editHandler.setCollectionState(newState);
        }

        String newProcessType = getStringValueFor("ProcessType", rowContext);
        if (!StringUtil.isEmpty(newProcessType)) {
            editHandler.setProcessType(newProcessType);
        }
    }

    @Override
    protected boolean isCorrectHandler(ObjectHandler<?> objectHandler) {
        return (objectHandler instanceof InstanceDocumentElementHandler);
    }
}
