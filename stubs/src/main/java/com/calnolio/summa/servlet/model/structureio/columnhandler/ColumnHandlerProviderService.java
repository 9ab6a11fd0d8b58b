// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.calnolio.summa.servlet.web.action.LNActionException;

/** A plug-in's structure import: column handlers by the column they read, element handlers by category. */
public interface ColumnHandlerProviderService {

    Map<String, ColumnHandlerCreator> getColumnHandlerCreators();

    Map<String, ElementHandlerCreator> getElementHandlerCreators();

    /** Makes a column handler for an import's header. */
    @FunctionalInterface
    interface ColumnHandlerCreator {
        AbstractColumnHandler<?> create(List<String> columnNames) throws LNActionException;
    }

    /** Makes an element handler for an import's or export's parameters. */
    @FunctionalInterface
    interface ElementHandlerCreator {
        ElementHandler<?> create(Set<String> parameters);
    }

    /** An element handler made from the columns to leave out, the older way. */
    final class LegacyElementHandlerCreator implements ElementHandlerCreator {

        private final Function<Set<String>, ElementHandler<?>> creator;

        public LegacyElementHandlerCreator(Function<Set<String>, ElementHandler<?>> creator) {
            this.creator = creator;
        }

        @Override
        public ElementHandler<?> create(Set<String> parameters) {
            return creator.apply(parameters);
        }
    }
}
