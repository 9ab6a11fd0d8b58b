// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;

/** Runs scripts in an execution context. */
public class ScriptEngine {

    private final DOMExecutionContext context;
    private final boolean designer;

    public ScriptEngine(DOMExecutionContext context, boolean designer) {
        this.context = context;
        this.designer = designer;
    }
}
