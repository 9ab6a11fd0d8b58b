// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.util.List;

/** A plug-in's own structure columns. */
public interface StructureColumnHandlerColumnProviderService {

    List<ColumnCreator> getColumnHandlerCreators();

    @FunctionalInterface
    interface ColumnCreator {
        Column create();
    }
}
