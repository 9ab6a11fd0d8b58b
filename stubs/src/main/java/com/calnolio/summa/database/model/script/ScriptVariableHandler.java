// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.database.model.script;

import com.calnolio.common.dom.script.elements.Script;

/** Gives access to the variables of a script node's script. */
public final class ScriptVariableHandler {

    private final Script script;

    private ScriptVariableHandler(Script script) {
        this.script = script;
    }

    public static ScriptVariableHandler getScriptVariableHandler(long scriptNodeOID, Script script) {
        return new ScriptVariableHandler(script);
    }

    public Script getScript() {
        return script;
    }
}
