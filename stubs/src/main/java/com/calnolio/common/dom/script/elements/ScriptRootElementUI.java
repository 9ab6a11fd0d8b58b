// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.script.elements;

/** The root of a script's dashboard (its input fields); whether the dashboard is shown when the script runs. */
public class ScriptRootElementUI extends ScriptElement {

    public boolean getShowByExecutionPanel() {
        return property("keyShowByExecutionPanel", false);
    }
}
