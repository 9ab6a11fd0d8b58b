// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.servlet.model.structureio.columnhandler;

import java.util.List;

/** One imported row: its values in the header's order, the handler of the object it names, the lookup cache. */
public class RowContext<H extends ObjectHandler<?>> {

    private final List<String> values;
    private final AttributableCache attributableCache;
    private H handler;

    public RowContext(List<String> values, AttributableCache attributableCache) {
        this.values = values;
        this.attributableCache = attributableCache;
    }

    public List<String> getValues() {
        return values;
    }

    public AttributableCache getAttributableCache() {
        return attributableCache;
    }

    public H getHandler() {
        return handler;
    }

    public void setHandler(H handler) {
        this.handler = handler;
    }
}
