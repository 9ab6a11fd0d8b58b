// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.shared.etl.fsa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.calnolio.identifiable.shared.datamodel.IdentifiableView;

/** The parameters a user gave a script. */
public class ScriptParameterContainer implements Serializable {

    private final IdentifiableView scriptNode;
    private final List<DOMParameter> scriptParameterList;

    public ScriptParameterContainer(IdentifiableView scriptNode, List<DOMParameter> scriptParameterList) {
        this.scriptNode = scriptNode;
        this.scriptParameterList = new ArrayList<>(scriptParameterList);
    }

    public IdentifiableView getScriptNode() {
        return scriptNode;
    }

    public List<DOMParameter> getScriptParameterList() {
        return scriptParameterList;
    }
}
