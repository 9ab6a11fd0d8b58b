// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.util.List;

import com.calnolio.summa.servlet.web.action.LNActionException;

/** The facts column handlers for the header of one file of a change. */
@FunctionalInterface
public interface ChangeFactsExecutor {

    List<AbstractColumnHandler<? extends FactsHandler<?>>> getFactsColumnHandlerList(List<String> columnNames) throws LNActionException;
}
