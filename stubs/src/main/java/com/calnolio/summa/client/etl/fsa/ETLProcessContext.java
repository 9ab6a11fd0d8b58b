// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.etl.fsa;

import com.calnolio.common.dom.script.util.CommitableDataProvider;
import com.calnolio.summa.shared.etl.fsa.ScriptContainer;

import ln.base_data.text.Name;

/** One script of a run: its name, the script and the values of its variables. */
public class ETLProcessContext {

    private final Name name;
    private final ScriptContainer scriptContainer;
    private final CommitableDataProvider dataProvider;

    public ETLProcessContext(Name name, ScriptContainer scriptContainer, CommitableDataProvider dataProvider) {
        this.name = name;
        this.scriptContainer = scriptContainer;
        this.dataProvider = dataProvider;
    }

    public Name getName() {
        return name;
    }

    public ScriptContainer getScriptContainer() {
        return scriptContainer;
    }

    public CommitableDataProvider getDataProvider() {
        return dataProvider;
    }
}
