// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.util.List;

/** One imported facts row. */
public class FactsRowContext extends RowContext<FactsHandler<?>> {

    public FactsRowContext(List<String> values, AttributableCache attributableCache) {
        super(values, attributableCache);
    }
}
