// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements;

/** What a running script step sees. */
public interface ScriptExecutionContext {

    ScriptEngine getScriptEngine();
}
