// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.base;

import java.util.HashMap;
import java.util.Map;

/** An execution context with its parameters by name. */
public class DefaultDOMExecutionContext implements DOMExecutionContext {

    private final Map<String, Object> parameters;

    public DefaultDOMExecutionContext(Map<String, Object> parameters) {
        this.parameters = new HashMap<>(parameters);
    }

    /** A context without parameters. */
    public DefaultDOMExecutionContext() {
        this(Map.of());
    }
}
