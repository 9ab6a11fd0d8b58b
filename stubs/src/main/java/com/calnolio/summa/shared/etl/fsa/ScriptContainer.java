// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.etl.fsa;

import java.io.Serializable;

import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

/** A script to run and the node it comes from. */
public class ScriptContainer implements Serializable {

    private final IdentifiableView scriptNode;
    private final Script script;

    public ScriptContainer(IdentifiableView scriptNode, Script script) {
        this.scriptNode = scriptNode;
        this.script = script;
    }

    public IdentifiableView getScriptNode() {
        return scriptNode;
    }

    public Script getScript() {
        return script;
    }
}
