// Stand-in for the host platform: only what this project calls.
package com.calnolio.summa.client.sections.script.dataproviders;

import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;

/** The innermost provider of a script node's run: the script, its name and node; it gives no values itself. */
public class SummaScriptDataProvider extends DOMVariableDataProvider {

    private final String name;

    public SummaScriptDataProvider(Script script, String name, long scriptNodeOID) {
        super(script);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
